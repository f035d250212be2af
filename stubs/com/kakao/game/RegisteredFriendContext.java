// Stand-in for the messenger SDK's RegisteredFriendContext (an outside SDK no registry serves).
package com.kakao.game;

/** Which registered friends a request asks for: from offset, at most limit. */
public class RegisteredFriendContext {
    final int offset;
    final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }
}
