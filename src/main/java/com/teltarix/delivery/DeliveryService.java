/*
 * Holds the message box endpoint paths in one Urls instance whose fields can be reassigned. The
 * final field fixes the instance, not its contents.
 */
package com.teltarix.delivery;

/**
 * Request URIs of the message box. CoreImpl sets them at initialize and MessageApi reads them at
 * each call.
 */
public class DeliveryService {
    public static class Urls {
        public String getUnreadMessageCountUrl = "delivery://v3/message/getUnreadMessageCount";
        public String getMessagesUrl = "delivery://v3/message/getMessages";
        public String markAsReadUrl = "delivery://v3/message/markAsRead";
        public String deleteMessagesUrl = "delivery://v3/message/deleteMessages";
    }

    public static final Urls urls = new Urls();
}
