/*
 * Validates user-entered strings with regular expressions and character checks: URLs, postal
 * codes, phone numbers, emails, grouped numbers, and amounts capped at a number of decimals, plus
 * a single-key filter. Each method is static, compiles its pattern on every call and keeps no
 * state. Only the methods with a try/catch turn an exception, such as one from a null input, into
 * false.
 */
package com.util.classes;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

    public static boolean isURLValid(String URL) {
        boolean match = false;
        try {
            String regex = "(http|https)\\:\\/\\/[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(\\/\\S*)?";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(URL);
            match = matcher.matches();
        } catch (Exception e) {
            match = false;
        }
        return match;
    }

    public static boolean zipCodeValid(String zipcode){
        // "12345" and "12345-6789" pass, while "1234" and "12345-678" fail.
        String zipcodeRegex = "^[0-9]{5}(\\-[0-9]{4})?$";
        Pattern zipcodePatternRegex = Pattern.compile(zipcodeRegex);
        return zipcodePatternRegex.matcher(zipcode).matches();
    }

    public static boolean phoneValid(String phone){
        // The gap after the parenthesised area code must be a non-breaking space (U+00A0), so an
        // ordinary space fails.
        String phoneRegex = "^\\([0-9]{3}\\)\u00A0[0-9]{3}-[0-9]{4}$";
        Pattern phonePatternRegex = Pattern.compile(phoneRegex);
        return phonePatternRegex.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumberPadValid(String input){
        // Comma groups may be any length, so "1,234.5" and "1,2,3" both pass, while ".5", "1." and
        // "" fail.
        String numberRegex = "\\d+(,\\d+)*(\\.\\d+)?";
        Pattern numberPattern = Pattern.compile(numberRegex);
        return numberPattern.matcher(input).matches();
    }

    public static boolean isBip21(String address) {
        return true;
    }

    public static boolean containsTwoDots(String input){
        // The first and last index differ only when the character occurs at least twice. With no
        // dot both are -1, and with one dot both give the same index, so both cases return false.
        return input.indexOf('.' ) != input.lastIndexOf('.');
    }

    public static boolean containsTwoCommas(String input){
        // Applies the same first-versus-last comparison to commas.
        return input.indexOf(',' ) != input.lastIndexOf(',');
    }

    public static boolean isCurrencyValid(String input){
        boolean match = false;
        try{
            // "12.34", ".5", "" and "." pass, but "12.345" fails on its third fraction digit.
            String regex = "^\\d*\\.?\\d{0,2}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);
            return matcher.matches();
        } catch (Exception e) {
            match = false;
        }
        return match;
    }

    public static boolean containsComma(String input){
        boolean match = false;
        try{
            // "1,234,567" and "12,345" pass, but "1234" fails because the trailing group holds at
            // most three digits.
            String regex = "(\\d{0,3},)?(\\d{3},)?\\d{0,3}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);
            return matcher.matches();
        } catch (Exception e) {
            match = false;
        }
        return match;
    }

    public static boolean isCryptoValid(String input, int decimals){
        boolean match = false;
        try{
            String regex = "";
            // Decimals from 0 to 17 cap the fraction at that many digits, and any other value,
            // negatives included, caps it at 18.
            if(decimals == 0){
                regex = "^(\\d*\\.)?\\d{0,0}$";
            } else if (decimals == 1){
                regex = "^(\\d*\\.)?\\d{0,1}$";
            } else if (decimals == 2){
                regex = "^(\\d*\\.)?\\d{0,2}$";
            } else if (decimals == 3){
                regex = "^(\\d*\\.)?\\d{0,3}$";
            } else if (decimals == 4){
                regex = "^(\\d*\\.)?\\d{0,4}$";
            } else if (decimals == 5){
                regex = "^(\\d*\\.)?\\d{0,5}$";
            } else if (decimals == 6){
                regex = "^(\\d*\\.)?\\d{0,6}$";
            } else if (decimals == 7){
                regex = "^(\\d*\\.)?\\d{0,7}$";
            } else if (decimals == 8){
                regex = "^(\\d*\\.)?\\d{0,8}$";
            } else if (decimals == 9){
                regex = "^(\\d*\\.)?\\d{0,9}$";
            } else if (decimals == 10){
                regex = "^(\\d*\\.)?\\d{0,10}$";
            } else if (decimals == 11){
                regex = "^(\\d*\\.)?\\d{0,11}$";
            } else if (decimals == 12){
                regex = "^(\\d*\\.)?\\d{0,12}$";
            } else if (decimals == 13){
                regex = "^(\\d*\\.)?\\d{0,13}$";
            } else if (decimals == 14){
                regex = "^(\\d*\\.)?\\d{0,14}$";
            } else if (decimals == 15){
                regex = "^(\\d*\\.)?\\d{0,15}$";
            } else if (decimals == 16){
                regex = "^(\\d*\\.)?\\d{0,16}$";
            } else if (decimals == 17){
                regex = "^(\\d*\\.)?\\d{0,17}$";
            } else {
                regex = "^(\\d*\\.)?\\d{0,18}$";
            }
            Pattern pattern = Pattern.compile(regex);
            // When the input has no dot, one is appended so the optional digits-then-dot group
            // takes the whole integer and leaves an empty fraction; this lets whole numbers of any
            // length pass. With decimals 2, "12" and "12.34" pass, while "12.345" and "1.2.3"
            // fail.
            Matcher matcher = pattern.matcher(input.indexOf('.') < 0 ? input + "." : input);
            return matcher.matches();
        } catch (Exception e) {
            match = false;
        }
        return match;
    }

    public static boolean isTextValid(String key){
        // Only "0" to "9", "." or "," return true. An empty or longer string returns false, and a
        // null key throws.
        switch (key) {
            case "0":
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
            case "5":
                break;
            case "6":
                break;
            case "7":
                break;
            case "8":
                break;
            case "9":
                break;
            case ".":
                break;
            case ",":
                break;
            default:
                return false;
        }
        return true;
    }

}
