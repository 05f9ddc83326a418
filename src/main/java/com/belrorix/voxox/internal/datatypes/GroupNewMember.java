/*
 * Holds the user id, nickname and flags of a member, with no group id, built through
 * GroupNewMemberBuilder. Unlike GroupMember, the invited and confirmed flags default to true, and
 * the only check is a positive user id.
 */
package com.belrorix.voxox.internal.datatypes;

public final class GroupNewMember {
    
    private final int userId;
    private final String nickname;
    private final boolean isAdmin;
    private final boolean isInvited;
    private final boolean hasConfirmed;
    private final boolean optOut;
    
    /**
     * Called only from build(), which checks the user id afterwards.
     */
    private GroupNewMember(GroupNewMemberBuilder b) {

        this.userId = b.userId;
        this.nickname = b.nickname;
        this.isAdmin = b.isAdmin;
        this.isInvited = b.isInvited;
        this.hasConfirmed = b.hasConfirmed;
        this.optOut = b.optOut;
    }

    public int getUserId() {

        return this.userId;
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

    @Override
    public String toString() {

        return " MessageGroupNewMember { { groupId : " +
                  " { userId : " +
                      getUserId() +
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

    public static class GroupNewMemberBuilder {

        private int userId;
        private String nickname;
        private boolean isAdmin;
        /**
         * Starts true, as hasConfirmed does, so a builder that only sets a user id yields an
         * invited, confirmed, non-admin member that has not opted out.
         */
        private boolean isInvited = true;
        private boolean hasConfirmed = true;
        private boolean optOut;

        public GroupNewMemberBuilder setUserId(int userId) {

            this.userId = userId;
            return this;
        }

        public GroupNewMemberBuilder setNickname(String nickname) {

            this.nickname = nickname;
            return this;
        }

        public GroupNewMemberBuilder setAdmin(boolean isAdmin) {

            this.isAdmin = isAdmin;
            return this;
        }

        public GroupNewMemberBuilder setInvited(boolean isInvited) {

            this.isInvited = isInvited;
            return this;
        }

        public GroupNewMemberBuilder setConfirmed(boolean hasConfirmed) {

            this.hasConfirmed = hasConfirmed;
            return this;
        }

        public GroupNewMemberBuilder setOptOut(boolean optOut) {

            this.optOut = optOut;
            return this;
        }
        
        /**
         * Example: new GroupNewMemberBuilder().setUserId(7).build() succeeds with a null nickname,
         * while setUserId(-1) or no setUserId call throws IllegalStateException.
         */
        public GroupNewMember build() {
            
            GroupNewMember m = new GroupNewMember(this);
            if (m.getUserId() <= 0)
                throw new IllegalStateException();

            return m;
        }
    }
}
