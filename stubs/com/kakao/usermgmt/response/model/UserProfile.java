// Stand-in for the messenger SDK's UserProfile (an outside SDK no registry serves).
package com.kakao.usermgmt.response.model;

/** The signed-up user's profile as UserManagement.requestMe answers it. */
public class UserProfile {
    private final long id;
    private final long serviceUserId;
    private final String uuid;

    public UserProfile(long id, long serviceUserId, String uuid) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.uuid = uuid;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getUUID() {
        return uuid;
    }

    @Override
    public String toString() {
        return "UserProfile [id=" + id + ", serviceUserId=" + serviceUserId + ", uuid=" + uuid + "]";
    }
}
