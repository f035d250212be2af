/*
 * Wraps the infodesk map and tracks the server clock from the moment the map arrived. The receipt
 * moment comes from System.nanoTime, which is monotonic. As a result, the derived server time and
 * the age check are not affected by device clock changes after receipt.
 */
package com.teltarix.infodesk;

import com.teltarix.util.json.JSONObject;

import java.util.Calendar;
import java.util.Map;

/**
 * The infodesk content map as the server sends it, flat. The server time is its "serverTime"
 * (ms), or the device clock when the key is absent, advanced by the time elapsed since receipt.
 */
public class InfodeskData extends JSONObject {
    private final long serverTime;
    private final long receivedNanos = System.nanoTime();

    public InfodeskData(Map<String, Object> content) {
        putAll(content);
        Object time = content.get("serverTime");
        // A non-numeric serverTime, such as a string, falls back to the device clock just like an
        // absent one.
        serverTime = (time instanceof Number) ? ((Number) time).longValue() : System.currentTimeMillis();
    }

    /**
     * The server's current time in ms.
     */
    public long getServerTime() {
        // Example: serverTime 1,000,000 received 2.5 s ago gives 1,000,000 + 2,500 = 1,002,500.
        return serverTime + (System.nanoTime() - receivedNanos) / 1000000L;
    }

    public Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerTime());
        return calendar;
    }

    /**
     * True once this is older than the refresh timer's interval, refreshInfodeskIntervalMin. Read
     * through InfodeskHelper, so only for the infodesk held by CoreManager.
     */
    public boolean needsReload() {
        // Age is counted in whole minutes rounded down, so with an interval of 5 an infodesk 299 s
        // old is not due and one 300 s old is.
        return (System.nanoTime() - receivedNanos) / 60000000000L >= InfodeskHelper.getLongInRange("refreshInfodeskIntervalMin", 5, 1, 60);
    }
}
