/*
 * Immutable contact record holding a user name, did, mobile registration and numeric user id. It
 * can only be created through the nested MemberContactBuilder, whose build method rejects a
 * contact that lacks a user name or did.
 */
package com.belrorix.voxox.internal.datatypes;

public final class MemberContact {
    
    private final String mobileRegistration;
    private final String userName;
    private final String did;
    private final int userId;

    /**
     * The constructor is private, so every instance comes from MemberContactBuilder.build. It
     * copies the builder's fields as they stand at that call.
     */
    private MemberContact(MemberContactBuilder builder) {
        mobileRegistration = builder.mobileRegistration;
        userName = builder.userName;
        did = builder.did;
        userId = builder.userId;
    }

    public String getMobileRegistration(){
        return mobileRegistration;
    }

    public String getUserName(){
        return userName;
    }

    public String getDid(){
        return did;
    }

    public int getUserId(){
        return userId;
    }
    @Override
    public String toString() {
        return "ACME Contact { " +
                "{user name : " + getUserName() + "} " +
                "{mobile regsitration: " + getMobileRegistration() + "} " +
                "{did : " + getDid() + "} " +
                "} " +
                "{userId : " + getUserId() + "} " +
                "} ";
    }
    
    public static class MemberContactBuilder {
        
        private String mobileRegistration;
        private String userName;
        private String did;
        /**
         * Left at 0 when setUserId is never called; build does not check it.
         */
        private int userId;


        public MemberContactBuilder setMobileRegistration(String mobileRegistration) {
            this.mobileRegistration = mobileRegistration;
            return this;
        }
        
        public MemberContactBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public MemberContactBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }
        
        public MemberContactBuilder setDid(String did) {
            this.did = did;
            return this;
        }
        
        /**
         * The contact is built first and checked afterwards: userName and did must be non-null or
         * an IllegalStateException without a message is thrown. Empty strings pass the check, and
         * mobileRegistration may stay null.
         */
        public MemberContact build() {
            MemberContact messge = new MemberContact(this);
            if (null != messge.getUserName() && null != messge.getDid()) {
                return messge;
            } else {
                throw new IllegalStateException();
            }
        }
    }
}
