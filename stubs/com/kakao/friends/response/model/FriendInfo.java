// Stand-in for the messenger SDK's FriendInfo (an outside SDK no registry serves).
package com.kakao.friends.response.model;

public class FriendInfo {
    private final long id;

    public FriendInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
