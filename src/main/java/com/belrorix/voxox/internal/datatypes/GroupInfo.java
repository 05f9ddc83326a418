/*
 * Holds one group's settings as an immutable value built through GroupInfoBuilder, whose build()
 * rejects a missing group id, name or status. The status helpers all read the single enum field,
 * and toString prints a subset of the fields for logging.
 */
package com.belrorix.voxox.internal.datatypes;

public final class GroupInfo {
    
    /**
     * With only two states, isActiveOrInactive is true exactly when a status was set.
     */
    public enum GroupStatus {
        INACTIVE, ACTIVE
    }

    private final int rowId;
    private final String groupId;
    private final String name;
    private final GroupStatus status;
    private final int inviteType;
    private final boolean announceMembers;
    private final String confirmationCode;
    private final String avatar;
    private final int maxMembers;
    // the admin's user id; 0 when not known
    private final int ownerId;
    
    /**
     * Called only from build(), which validates the result afterwards.
     */
    private GroupInfo(GroupInfoBuilder b) {

        this.rowId = b.rowId;
        this.groupId = b.groupId;
        this.name = b.name;
        this.status = b.status;
        this.inviteType = b.inviteType;
        this.announceMembers = b.announceMembers;
        this.confirmationCode = b.confirmationCode;
        this.avatar = b.avatar;
        this.maxMembers = b.maxMembers;
        this.ownerId = b.ownerId;
    }

    public String getGroupId() {

        return this.groupId;
    }
    
    public String getName() {
        
        return this.name;
    }
    
    /**
     * Never null on an instance from build(), because build() rejects a missing status.
     */
    public GroupStatus getStatus() {
        
        return this.status;
    }
    
    public int getInviteType() {
        
        return this.inviteType;
    }
    
    public boolean isAnnounceMembers() {
        
        return this.announceMembers;
    }

    public String getConfirmationCode() {

        return this.confirmationCode;
    }
    
    public String getAvatar() {
        
        return this.avatar;
    }
    
    public int getMaxMembers() {
        
        return this.maxMembers;
    }

    public int getOwnerId() {

        return this.ownerId;
    }

    public boolean isActive() {

        return getStatus() == GroupStatus.ACTIVE;
    }

    public boolean isInactive() {

        return getStatus() == GroupStatus.INACTIVE;
    }

    /**
     * With just two enum values this amounts to a non-null status check, and build() relies on it.
     */
    public boolean isActiveOrInactive() {

        return isActive() || isInactive();
    }

    /**
     * Leaves out rowId, maxMembers and ownerId.
     */
    @Override
    public String toString() {

        return " GroupMessageGroup { { groupId : " +
                      getGroupId() +
                  " }  { name : " +
                      getName() +
                  " }  { status : " +
                      getStatus() +
                  " }  { inviteType : " +
                      getInviteType() +
                  " }  { announceMembers : " +
                      isAnnounceMembers() +
                  " } } { confirmationCode : " +
                      getConfirmationCode() +
                  " }  { avatar : " +
                      getAvatar() +
                  " } ";
    }
    
    /**
     * Each setter returns this for chaining. Unset ints stay 0 (so ownerId reads 0), booleans stay
     * false and references stay null.
     */
    public static class GroupInfoBuilder {

        private int rowId;
        private String groupId;
        private String name;
        private GroupStatus status;
        private int inviteType;
        private boolean announceMembers;
        private String confirmationCode;
        private String avatar;
        private int maxMembers;
        private int ownerId;

        public GroupInfoBuilder setRowId(int rowId) {

            this.rowId = rowId;
            return this;
        }

        public GroupInfoBuilder setGroupId(String groupId) {

            this.groupId = groupId;
            return this;
        }
        
        public GroupInfoBuilder setName(String name) {
            
            this.name = name;
            return this;
        }

        public GroupInfoBuilder setStatus(GroupStatus status) {

            this.status = status;
            return this;
        }
        
        public GroupInfoBuilder setInviteType(int inviteType) {
            
            this.inviteType = inviteType;
            return this;
        }

        public GroupInfoBuilder setAnnounceMembers(boolean announceMembers) {

            this.announceMembers = announceMembers;
            return this;
        }

        public GroupInfoBuilder setConfirmationCode(String confirmationCode) {

            this.confirmationCode = confirmationCode;
            return this;
        }

        public GroupInfoBuilder setAvatar(String avatar) {
            
            this.avatar = avatar;
            return this;
        }

        public GroupInfoBuilder setMaxMembers(int maxMembers) {

            this.maxMembers = maxMembers;
            return this;
        }

        public GroupInfoBuilder setOwnerId(int ownerId) {

            this.ownerId = ownerId;
            return this;
        }
        
        /**
         * Validation runs on the built object: a null groupId, a null name or a null status throws
         * IllegalStateException. Example: setGroupId("g1").setName("Team") without setStatus
         * throws, because a null status is neither ACTIVE nor INACTIVE. The other fields are not
         * checked.
         */
        public GroupInfo build() {
            
            GroupInfo g = new GroupInfo(this);
            if (g.getGroupId() == null ||
                g.getName() == null ||
                !g.isActiveOrInactive())
                throw new IllegalStateException();

            return g;
        }
    }
}
