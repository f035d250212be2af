// Stand-in for the messenger SDK's RegisteredFriendContext (an outside SDK no registry serves).
package com.kakao.game;

public class RegisteredFriendContext {
    private RegisteredFriendContext() {
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext();
    }
}
