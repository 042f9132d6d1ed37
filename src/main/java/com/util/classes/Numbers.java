/*
 * Converts number strings between the dot and comma decimal forms, using the default locale's
 * separator from decimalSeparator to choose the direction. formatMath and american produce
 * dot-decimal text for parsing. formatNumber and swapDot produce text with the locale's separator
 * for display, and removeComma strips commas.
 */
package com.util.classes;

import java.text.DecimalFormatSymbols;

public class Numbers {

    /**
     * Every branch replaces each comma with a dot whatever the locale, so "1,5" becomes "1.5". A
     * null string throws inside the try, and null is returned.
     */
    public static String formatMath(String string) { // ensures correct format for math operations

        try {

            if(decimalSeparator().equalsIgnoreCase(".")) {

                if(string.contains(",")) {

                    string= string.replace(",", ".");
                }

            } else if(decimalSeparator().equalsIgnoreCase(",")) {

                if(string.contains(",")) {

                    string= string.replace(",", ".");
                }
            } else {

                string= string.replace(",", ".");
            }

            return string;

        } catch(Exception exception) {  }

        return string; // no change
    }

    public static String formatNumber(String string) { // display only. uses the default locale's decimal separator

        try {

            // Only '.' and ',' locales are converted. With ',' as the separator "3.14" becomes
            // "3,14"; any other separator leaves the string unchanged.
            if(decimalSeparator().equalsIgnoreCase(".")) {

                if(string.contains(",")) {

                    string= string.replace(",", ".");
                }

            } else if(decimalSeparator().equalsIgnoreCase(",")) {

                if(string.contains(".")) {

                    string= string.replace(".", ",");
                }

            }
        } catch(Exception exception) { return string; }

        return string;
    }

    public static String american(String string) { // replace , with .

        if(string.contains(",")) {

            string= string.replace(",", ".");
        }

        return string;
    }

    public static String swapDotToComma(String string) {

        // Replaces every dot, so "1.234.5" becomes "1,234,5".
        string= string.replace(".", ",");;

        return string;
    }

    public static String removeComma(String string) {

        if(string.contains(",")) {

            // replaceAll treats its first argument as a regex; a comma has no special meaning
            // there, so "1,000" becomes "1000".
            string= string.replaceAll(",", "");
        }

        return string;
    }

    public static String swapDot(String string) {

        // Any separator other than '.' turns dots into commas, not only a ',' separator.
        if(decimalSeparator().equalsIgnoreCase(".")) {

            return string;

        } else {

            string= string.replace(".", ",");
        }

        return string;
    }

    public static String decimalSeparator() { // decimal separator of the default locale

        // Reads the default locale on each call, so a locale change shows up in the next
        // conversion.
        DecimalFormatSymbols format= DecimalFormatSymbols.getInstance(); // default delimiters

        return Character.toString(format.getDecimalSeparator());
    }

}
