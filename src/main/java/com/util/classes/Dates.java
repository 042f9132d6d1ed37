/*
 * Turns epoch timestamps, given as decimal strings in seconds or milliseconds, and ISO-like
 * date-time strings into display strings. Each call builds its own SimpleDateFormat, so calls
 * share no formatter state. Most converters catch any exception and return null or an empty
 * string. The unixToDate variants instead fall back to formatting the current time through the
 * no-argument unixToDate. Formatters built without an explicit locale use the device default
 * locale and time zone.
 */
package com.util.classes;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dates {
    // Input is epoch seconds
    public static String btc(String epoch) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            // Seconds become milliseconds, e.g. "1700000000" becomes 1700000000000. A non-numeric
            // or null string makes parseLong throw, and the catch turns that into null.
            long millis = Long.parseLong(epoch) * 1000L;
            return formatter.format(Long.valueOf(millis));
        } catch (Exception ex) {

            return null;
        }
    }

    // Input is epoch milliseconds
    public static String dgb(String epoch) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            // Unlike btc, the value is already milliseconds and is used unscaled.
            long millis = Long.parseLong(epoch);
            return formatter.format(Long.valueOf(millis));
        } catch (Exception ex) {

            return null;
        }
    }

    public static String eth(String epoch) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            long millis = Long.parseLong(epoch) * 1000L;
            return formatter.format(millis);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String eth2() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            // Integer division followed by multiplication drops the sub-second part, e.g.
            // 1700000000123 becomes 1700000000000.
            long millis = (new Date().getTime() / 1000) * 1000L;
            return formatter.format(millis);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String go(String isoDateTime) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The pattern has no zone field, so the text is read in the default time zone. Parsing
            // starts at the beginning of the string and ignores any characters after the seconds
            // field.
            Date parsed = parser.parse(isoDateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            return formatter.format(parsed);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String ltc(String isoDateTime) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            // The pattern requires milliseconds and an ISO 8601 offset such as "Z" or "+02:00".
            // The resulting instant is then shown in the default time zone.
            Date parsed = parser.parse(isoDateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            return formatter.format(parsed);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String xlm(String isoDateTime) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date parsed = parser.parse(isoDateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            return formatter.format(parsed);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String xrp(String isoDateTime) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date parsed = parser.parse(isoDateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyy hh:mm:ss aa");
            return formatter.format(parsed);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String parseBeginning(String timestamp) throws ParseException {
        // Only the calendar date is produced; parseEnding gives the matching time of day for the
        // same seconds value. A non-numeric string throws NumberFormatException to the caller.
        long millis = Long.parseLong(timestamp) * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        String formattedDate = format.format(Long.valueOf(millis));

        return formattedDate;
    }

    public static String parseEnding(String timestamp) throws ParseException {

        long millis = Long.parseLong(timestamp) * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH);
        String formattedDate = format.format(Long.valueOf(millis));

        return formattedDate;
    }

    public static String unixToDate() throws ParseException {
        // Dividing by 1000 and, for positive values, multiplying back drops the milliseconds of
        // the current time. The output uses 24-hour HH, unlike the hh patterns elsewhere.
        long u = new Date().getTime() / 1000;

        if (u > 0) {
            u = u * 1000;

        }

        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
        String formattedDate = format.format(Long.valueOf(u));
        return formattedDate;
    }

    // Falls back to the current date and time if the input cannot be parsed
    public static String unixToDate(String u1) throws ParseException {

        try {
            // The input is epoch seconds. Any failure falls through the empty catch to the current
            // date, which is then formatted with a time of day, unlike the date-only output here.
            long u = Long.parseLong(u1);

            u = u * 1000;

            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            String formattedDate = format.format(Long.valueOf(u));

            return formattedDate;
        } catch (Exception ex) {
        }

        return unixToDate();
    }

    public static String shortDate(String timestamp) {
        try {
            // BigDecimal accepts plain or exponent notation, and longValue discards any fraction,
            // e.g. "1.7E12" gives 1700000000000. That value is used directly as milliseconds. On
            // failure the error is logged and an empty string is returned.
            long u = new BigDecimal(timestamp).longValue();

            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            String formattedDate = format.format(u);

            return formattedDate;

        } catch (Exception ex) {
            Log.e("::_News", "shortDate exception " + ex.getMessage());
        }

        return "";
    }

    public static long timestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String dateNew(String timestamp) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The seconds value is scaled to milliseconds. With no catch here, a bad string throws
        // NumberFormatException to the caller.
        calendar.setTimeInMillis(Long.valueOf(timestamp) * 1000L);
        return formatter.format(calendar.getTime());
    }

    public static String date(String timestamp) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timestamp) * 1000L);
        return formatter.format(calendar.getTime());
    }

    public static void dateAdvanced(String timestamp) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        long milliseconds = Long.parseLong(timestamp);
        // Prints the raw milliseconds and then the formatted date to standard output; nothing is
        // returned.
        System.out.println(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        System.out.println(formatter.format(calendar.getTime()));
    }

    // Input is epoch milliseconds; falls back to the current date and time on failure
    public static String unixToDateP2(String u1) throws ParseException {
        try {
            // Unlike unixToDate(String), no scaling by 1000 is applied here.
            long u = Long.parseLong(u1);

            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            String formattedDate = format.format(Long.valueOf(u));

            return formattedDate;
        } catch (Exception ex) {
        }

        return unixToDate();
    }
}
