/*
 * Converts amount strings between formats. It parses balances whose separators hint at a French,
 * US or German layout, then re-renders BigDecimal values with grouping and fraction limits in the
 * device locale or English. It also reads streams to text, trims strings, builds powers of ten and
 * resolves an image URI to a file path. Some methods catch failures and return null, while
 * formatters built on new BigDecimal or Integer.valueOf throw NumberFormatException on unreadable
 * input.
 */
package com.util.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class Strings {

    public static String currency(String balance) {
        try{
            Number number;
            // A space after the first character with no dot means French layout. Otherwise the
            // comma-before-dot test picks US, and input without a dot always falls to German
            // because no comma index is below -1. For example, "1.234,56" has its comma at 5 and
            // its dot at 1, so German parsing gives 1234.56.
            if(balance.indexOf(" ") > 0 && balance.indexOf(".") == -1){
                // FRANCE
                NumberFormat numberFormater = NumberFormat.getNumberInstance(Locale.FRANCE);
                number = numberFormater.parse(balance);
                BigDecimal decimal = new BigDecimal(number.toString());
                return decimal.toPlainString();
            } else if(balance.indexOf(',')<balance.indexOf('.')){
                // US
                NumberFormat numberFormater = NumberFormat.getNumberInstance(Locale.US);
                number = numberFormater.parse(balance);
            } else {
                // GERMANY
                NumberFormat numberFormater = NumberFormat.getNumberInstance(Locale.GERMANY);
                number = numberFormater.parse(balance);
            }
            // The parsed Long or Double goes through BigDecimal so toPlainString prints no
            // exponent; a parsed 1.0E10 returns "10000000000".
            BigDecimal decimal = new BigDecimal(number.toString());
            return decimal.toPlainString();
        } catch (Exception e) { Log.e("::_Strings", "currency exception " + e.getMessage()); return null; }
    }

    /**
     * Uses the same locale guess as currency(String), then formats in that locale with grouping
     * and the given fraction range. For example, "1,234.5" with min 2 and max 2 gives "1,234.50",
     * and a parse failure is logged and returns null.
     */
    public static String currencyy(String balance, int min, int max) {
        try{
            Number number;
            NumberFormat numFormat;
            if(balance.indexOf(" ") > 0 && balance.indexOf(".") == -1){
                // FRANCE
                NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.FRANCE);
                number = numberFormatter.parse(balance);
                numFormat = NumberFormat.getNumberInstance(Locale.FRANCE);
            } else if(balance.indexOf(',')<balance.indexOf('.')){
                // US
                NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.US);
                number = numberFormatter.parse(balance);
                numFormat = NumberFormat.getNumberInstance(Locale.US);
            } else {
                // GERMANY
                NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.GERMANY);
                number = numberFormatter.parse(balance);
                numFormat = NumberFormat.getNumberInstance(Locale.GERMANY);
            }
            BigDecimal decimal = new BigDecimal(number.toString());
            numFormat.setGroupingUsed(true);
            numFormat.setMinimumFractionDigits(min);
            numFormat.setMaximumFractionDigits(max);
            return numFormat.format(decimal);
        } catch (Exception e) { Log.e("::_Strings", "currency exception " + e.getMessage()); return null; }
    }

    /**
     * Shows exactly the given number of fraction digits, rounding half-even. With "2", "1234.5"
     * gives "1,234.50" and "0.125" gives "0.12".
     */
    public static String cryptoEnglish(String value , String digits) {
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
        numFormat.setGroupingUsed(true);
        numFormat.setMinimumFractionDigits(Integer.valueOf(digits));
        numFormat.setMaximumFractionDigits(Integer.valueOf(digits));
        BigDecimal decimal = new BigDecimal(value);
        return numFormat.format(decimal);
    }

    public static String cryptoDefault(String value , String digits) {
        // A zero value overrides the requested digits with one, so zero prints as, for example,
        // "0.0" in an English locale.
        if(Double.valueOf(value) == 0){
            digits = "1";
        }
        NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numFormat.setGroupingUsed(true);
        numFormat.setMinimumFractionDigits(Integer.valueOf(digits));
        numFormat.setMaximumFractionDigits(Integer.valueOf(digits));
        BigDecimal decimal = new BigDecimal(value);
        return numFormat.format(decimal);
    }

    public static String formatEnglish(String value) {
        try{
            // Uses two fixed decimals without grouping, so "1234.567" gives "1234.57"; unparsable
            // input returns null.
            return String.format(Locale.ENGLISH, "%.2f", Double.valueOf(value));
        } catch (Exception e) { return null; }
    }

    public static String formatDefault(String value) {
        try{
            // The ',' flag adds the device locale's grouping, giving "1,234.57" in US English and
            // "1.234,57" in German.
            return String.format(Locale.getDefault(), "%,.2f", Double.valueOf(value));
        } catch (Exception e) { return null; }
    }

    public static String removeLastChar(String s) {
        // "abc" returns "ab".
        if (s == null || s.length() == 0) { return null; }
        return (s.substring(0, s.length()-1));
    }

    public static String toString(InputStream is) {
        if (is == null){
            return null;
        }
        try {
            StringBuilder responseStrBuilder = new StringBuilder();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader( is ));
            String inputStr;
            // readLine strips line endings and none are added back, so "a\nb" comes out as "ab".
            // The stream is closed on both success and failure.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);
            streamReader.close(); is.close();
            return responseStrBuilder.toString();
        } catch (Exception e) { try { is.close(); } catch (Exception ee) { } return null; }
    }

    public static String convertScientific(double value) {
        // Double.toString uses E notation below 1e-3 or from 1e7 upward, and only those values are
        // reformatted. So 1.0E-5 gives "0.00001" and 1.0E7 gives "10000000", while 12.5 stays
        // "12.5".
        if (String.valueOf(value).toLowerCase().contains("e")){
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            nf.setMaximumFractionDigits(25);
            nf.setGroupingUsed(false);
            return nf.format(value);
        } else {
            return String.valueOf(value);
        }
    }

    public static String decimalSeparator(){
        // Uses the default format locale, giving "," in German.
        return Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }

    public static String format(double value) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 renders as
        // "0.100000000000000006" in English under the 18-digit cap. At least one fraction digit
        // shows, so 5 gives "5.0".
        BigDecimal decimal = new BigDecimal(value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(18);
        return nf.format(decimal);
    }

    public static String format(String value) {
        // Built from the string, so the digits are exact; "1234" gives "1,234.0" in US English.
        BigDecimal decimal = new BigDecimal(value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(18);
        return nf.format(decimal);
    }

    public static String formatENG(String value) {
        BigDecimal decimal = new BigDecimal(value);
        // Same as format(String) but with English separators.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(18);
        return nf.format(decimal);
    }

    public static String format(String value, String digit) {
        BigDecimal decimal = new BigDecimal(value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setGroupingUsed(true);
        nf.setMinimumFractionDigits(1);
        // A maximum below the current minimum of one also lowers that minimum, so digit "0" prints
        // no fraction at all.
        nf.setMaximumFractionDigits(Integer.valueOf(digit));
        return nf.format(decimal);
    }

    public static String currency(String value, String digit) {
        // Every comma becomes a dot and all whitespace is removed, so "1 234,5" reads as 1234.5.
        // Input such as "1,234.5" turns into "1.234.5", and BigDecimal throws.
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        // Only when digit is "0" is the minimum zero; otherwise at least one decimal shows.
        nf.setGroupingUsed(true); boolean max_digit_isZero = digit.equalsIgnoreCase("0");
        nf.setMinimumFractionDigits(max_digit_isZero ? 0 : 1); nf.setMaximumFractionDigits(Integer.valueOf(digit)); return nf.format(decimal);
    }

    public static String currency(String value, String min, String max) {
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        // Same normalisation as currency(String, String), but with the fraction range given
        // explicitly.
        nf.setGroupingUsed(true); nf.setMinimumFractionDigits(Integer.valueOf(min));
        nf.setMaximumFractionDigits(Integer.valueOf(max)); return nf.format(decimal);
    }

    public static String currencyENG(String value, String digit) {
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        // Same as currency(String, String) but with English separators.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(true); boolean max_digit_isZero = digit.equalsIgnoreCase("0");
        nf.setMinimumFractionDigits(max_digit_isZero ? 0 : 1); nf.setMaximumFractionDigits(Integer.valueOf(digit)); return nf.format(decimal);
    }

    public static String formatUSD(String value) {
        // Formats without grouping and without a minimum fraction, so "1 000,50" gives "1000.5".
        if(value==null){ return null; }
        if(value.isEmpty()){ return null; }
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(18);
        return nf.format(decimal);
    }

    public static String formatUSD(String value, String d) {
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        // Unlike formatUSD(String), null or empty input throws here instead of returning null.
        nf.setMaximumFractionDigits(Integer.valueOf(d));
        return nf.format(decimal);
    }

    public static String formatUSD(String value, String min, String max) {
        String format_value = value; if(value.contains(",")){ format_value = value.replace(",","."); }
        format_value = format_value.replaceAll("\\s",""); BigDecimal decimal = new BigDecimal(format_value);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        // Takes explicit minimum and maximum fraction digits, still without grouping.
        nf.setMinimumFractionDigits(Integer.valueOf(min));
        nf.setMaximumFractionDigits(Integer.valueOf(max));
        return nf.format(decimal);
    }

    public static String multiplier(String decimal) {
        // Appends one zero per count to "1": "3" gives "1000", "0" gives "1", and a negative count
        // adds none. Non-numeric text throws.
        StringBuilder multiplierSTR = new StringBuilder(); if(!decimal.equalsIgnoreCase("0")){ for(int i=0; i<Integer.parseInt(decimal); i++) { multiplierSTR.append("0"); } } return "1" + multiplierSTR.toString();
    }

    public static String uriToPath(Uri imageUri, Context mContext) {
        Cursor cursor = null;
        try {
            // The document id is taken after the last ':'
            cursor = mContext.getContentResolver().query(imageUri, null, null, null, null);
            cursor.moveToFirst(); String document_id = cursor.getString(0); document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();
            // Matches the extracted id against the _ID column of external images and returns the
            // DATA column of the first row.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            cursor.moveToFirst();
            // A null cursor or an empty result ends in the catch, which returns null.
            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close(); return imagePath;
        } catch (Exception e) { if (cursor != null) { cursor.close(); } return null; }
    }

}
