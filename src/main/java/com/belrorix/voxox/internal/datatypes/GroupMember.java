/*
 * Immutable record of one user's membership in a group, created through GroupMemberBuilder.
 * build() rejects a member without a group id or with a user id below 1, and the boolean flags
 * default to false when not set. toString lists the fields for logging.
 */
package com.belrorix.voxox.internal.datatypes;

public final class GroupMember {
    
    private final int memberId;
    private final int userId;
    private final int referrerId;
    private final String groupId;
    private final String typeId;
    private final String nickname;
    /**
     * isAdmin, isInvited, hasConfirmed and optOut come straight from the builder with no checks
     * between them, so any combination is accepted.
     */
    private final boolean isAdmin;
    private final boolean isInvited;
    private final boolean hasConfirmed;
    private final boolean optOut;
    private final boolean hidden;
    
    /**
     * Reached only through build(), which checks the result.
     */
    private GroupMember(GroupMemberBuilder b) {

        this.memberId = b.memberId;
        this.userId = b.userId;
        this.referrerId = b.referrerId;
        this.groupId = b.groupId;
        this.typeId = b.typeId;
        this.nickname = b.nickname;
        this.isAdmin = b.isAdmin;
        this.isInvited = b.isInvited;
        this.hasConfirmed = b.hasConfirmed;
        this.optOut = b.optOut;
        this.hidden = b.hidden;
    }

    /**
     * Always positive on a built instance.
     */
    public int getUserId() {

        return this.userId;
    }
    
    public int getReferrerId() {
        
        return this.referrerId;
    }
    
    /**
     * Never null on a built instance.
     */
    public String getGroupId() {
            
        return this.groupId;
    }
    
    public String getTypeId() {
        
        return this.typeId;
    }
    
    public String getNickname() {
        
        return this.nickname;
    }

    public boolean isAdmin() {

        return this.isAdmin;
    }

    public boolean isInvited() {

        return this.isInvited;
    }

    public boolean hasConfirmed() {

        return this.hasConfirmed;
    }

    public boolean isOptOut() {

        return this.optOut;
    }

    public boolean isHidden() {

        return this.hidden;
    }

    @Override
    public String toString() {

        return " MessageGroupMember { { groupId : " +
                      this.groupId +
                  " }  { memberId : " +
                      this.memberId + 
                  " }  { userId : " +
                      getUserId() +
                  " }  { referrerId : " +
                      getReferrerId() +
                  " }  { typeId : " +
                      getTypeId() +
                  " }  { nickname : " +
                      getNickname() +
                  " }  { isAdmin : " +
                      isAdmin() +
                  " }  { isInvited : " +
                      isInvited() +
                  " }  { hasConfirmed : " +
                      hasConfirmed() +
                  " }  { optout : " +
                      isOptOut() +
                  " } }";
    }

    /**
     * Setters return this for chaining. Ints default to 0, so a builder that never calls setUserId
     * cannot build.
     */
    public static class GroupMemberBuilder {

        private int memberId;
        private int userId;
        private int referrerId;
        private String groupId;
        private String typeId;
        private String nickname;
        private boolean isAdmin;
        private boolean isInvited;
        private boolean hasConfirmed;
        private boolean optOut;
        private boolean hidden;

        public GroupMemberBuilder setMemberId(int memberId) {

            this.memberId = memberId;
            return this;
        }

        public GroupMemberBuilder setUserId(int userId) {

            this.userId = userId;
            return this;
        }
        
        public GroupMemberBuilder setReferrerId(int referrerId) {
            
            this.referrerId = referrerId;
            return this;
        }
        
        public GroupMemberBuilder setGroupId(String groupId) {
            
            this.groupId = groupId;
            return this;
        }
        
        public GroupMemberBuilder setTypeId(String typeId) {
            
            this.typeId = typeId;
            return this;
        }
        
        public GroupMemberBuilder setNickname(String nickname) {
            
            this.nickname = nickname;
            return this;
        }
 
        public GroupMemberBuilder setAdmin(boolean isAdmin) {

            this.isAdmin = isAdmin;
            return this;
        }

        public GroupMemberBuilder setInvited(boolean isInvited) {

            this.isInvited = isInvited;
            return this;
        }

        public GroupMemberBuilder setConfirmed(boolean hasConfirmed) {

            this.hasConfirmed = hasConfirmed;
            return this;
        }

        public GroupMemberBuilder setOptOut(boolean optOut) {

            this.optOut = optOut;
            return this;
        }
        
        /**
         * Example: setGroupId("g1").setUserId(0) throws IllegalStateException, as does a positive
         * user id with no group id. memberId, referrerId, typeId and the nickname are not checked,
         * so null or 0 values pass.
         */
        public GroupMember build() {
            
            GroupMember m = new GroupMember(this);
            if (m.getGroupId() == null ||
                m.getUserId() <= 0)
                throw new IllegalStateException();

            return m;
        }
    }
}
