/*
 * Formats the current time and parses ISO 8601 timestamps that end in Z or in a numeric offset
 * into a Date.
 */
package com.teltarix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
    public static String TAG = "DateUtils";

    /**
     * Now 날짜를 포맷으로 변환후 리턴한다
     */
    public static String formatNow(String format) {
        // Uses the default locale and time zone, so the text shows the device's local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }

    /**
     * ISO 8601 표준에 맞게 날짜를 변환한다
     * 지원 포맷 : yyyy-MM-dd'T'HH:mm:ss'Z' / yyyy-MM-dd'T'HH:mm:ssZ
     * A trailing Z is UTC, and a fraction of a second is read to the millisecond.
     */
    public static Date parseDate(String pDate) throws ParseException, IndexOutOfBoundsException {
        // This initial value is always replaced, or an exception is thrown; it never reaches the
        // return.
        Date date = new Date();
        SimpleDateFormat sdf;

        // The literal 'Z' pattern sets no zone, so UTC is set explicitly. On a parse failure the
        // fraction is cut to three digits, so ".123456Z" becomes ".123Z", and the text is parsed
        // leniently with milliseconds.
        if (pDate.endsWith("Z")) {

            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = sdf.parse(pDate);
            } catch (ParseException e) {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setLenient(true);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = sdf.parse(pDate.replaceFirst("(\\.\\d{3})\\d+", "$1"));
            }

        } else {

            // parse start
            String input = pDate;
            // The offset starts at its sign, "+" or "-", the last one in the text.
            int offsetStart = Math.max(input.lastIndexOf('-'), input.lastIndexOf('+'));
            String dateTime = input.substring(0, offsetStart);
            String offset = input.substring(offsetStart);
            // The colon is removed because the Z pattern letter expects +HHMM, so "+09:00" becomes
            // "+0900". An offset without ':' makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException, one of the declared exceptions.
            String strHour = offset.substring(0, offset.indexOf(':'));
            String strMin = offset.substring(offset.indexOf(':') + 1);
            // lenient parsable format 대응
            offset = strHour + strMin;
            // parse end
            input = dateTime + offset;
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
                date = sdf.parse(input);
            } catch (ParseException e) {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                sdf.setLenient(true);
                date = sdf.parse(input.replaceFirst("(\\.\\d{3})\\d+", "$1"));
            }
        }

        return date;
    }
}
