package com.teltarix.kakao;

public class GuildChatLinks
{
    /**
     * Public static, non-final fields: any code can reassign these URLs, and every later reader
     * sees the change.
     */
    public static class GuildChatUrls
    {
        public static String memberRejoinUrl = "guildchat://v3/member/rejoin";
        public static String chatSendLinkUrl = "guildchat://v3/chat/sendLink";
    }
}
