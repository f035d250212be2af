// Stand-in for the messenger SDK's FriendsResponse (an outside SDK no registry serves).
package com.kakao.friends.response;

import com.kakao.friends.response.model.FriendInfo;

import java.util.List;

public class FriendsResponse {
    private final List<FriendInfo> friendInfoList;

    public FriendsResponse(List<FriendInfo> friendInfoList) {
        this.friendInfoList = friendInfoList;
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }
}
