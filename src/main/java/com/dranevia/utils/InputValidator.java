package com.dranevia.utils;

import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Utility methods for common input validations.
 */
public abstract class InputValidator {

    /**
     * Validates a field that may contain only English alphabets.
     */
    public static boolean validateAlphaAutoComplete(String str, AutoCompleteTextView tf, String toastMsg) {
        // The cursor is moved to the end on both paths. On failure, the error and focus point the
        // user to the field.
        if (!TextUtils.isEmpty(str) && isAlphabeticName(str)) {
            tf.setSelection(tf.getText().length());
            return true;
        }

        tf.setSelection(tf.getText().length());
        tf.setError(toastMsg);
        tf.requestFocus();
        return false;
    }

    /**
     * Validates a non-mandatory alphabetic field.
     */
    public static boolean validateOptionalAlphaAutoComplete(String str, AutoCompleteTextView tf, String toastMsg) {
        // Empty input passes without touching the field, so an optional field never shows an
        // error.
        if (TextUtils.isEmpty(str)) return true;

        if (isAlphabeticName(str)) {
            tf.setSelection(tf.getText().length());
            return true;
        }

        tf.setSelection(tf.getText().length());
        tf.setError(toastMsg);
        tf.requestFocus();
        return false;
    }

    /**
     * Validates a mandatory EditText field.
     */
    public static boolean validateRequiredEditText(CharSequence str, EditText tf, String toastMsg) {
        if (!TextUtils.isEmpty(str)) {
            tf.setSelection(tf.getText().length());
            return true;
        }
        tf.setSelection(tf.getText().length());
        tf.setError(toastMsg);
        tf.requestFocus();
        return false;
    }

    /**
     * Validates that given string is a valid email address.
     */
    public static boolean isValidEmail(CharSequence str) {
        return !TextUtils.isEmpty(str) && android.util.Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Validates a field containing email address(mandatory field).
     */
    public static boolean validateEmailEditText(CharSequence str, EditText tf) {
        // A non-empty but malformed address returns false without setting an error or moving
        // focus. Only empty input gets a message.
        if (!TextUtils.isEmpty(str)) {
            tf.setSelection(tf.getText().length());
            return android.util.Patterns.EMAIL_ADDRESS.matcher(str).matches();
        }
        tf.setSelection(tf.getText().length());
        tf.setError(tf.getText().length() == 0 ? "மின்னஞ்சல்" : "தவறான மின்னஞ்சல்");
        tf.requestFocus();
        return false;
    }

    public static boolean validateEmailField(CharSequence str, EditText tf, String msg) {
        if (!TextUtils.isEmpty(str)) {
            tf.setSelection(tf.getText().length());
            return android.util.Patterns.EMAIL_ADDRESS.matcher(str).matches();
        }
        tf.setSelection(tf.getText().length());
        tf.setError(tf.getText().length() == 0 ? "Please enter email address" : "please check email address");
        tf.requestFocus();
        return false;
    }

    public static boolean validatePhoneField(CharSequence str, EditText tf, String msg) {
        // Decides on the field's current text, not on str.
        if (!TextUtils.isEmpty(tf.getText().toString())) {
            tf.setSelection(tf.getText().length());
            return true;
        }
        tf.setSelection(tf.getText().length());
        tf.setError(tf.getText().length() == 0 ? "Please enter phone number" : "please check phone number");
        tf.requestFocus();
        return false;
    }

    /**
     * Validates a phone number field; the text must be at least 10 characters long.
     */
    public static boolean validatePhoneNumber(CharSequence str, EditText tf) {
        if (!TextUtils.isEmpty(tf.getText().toString())) {
            // Any 10 characters pass, spaces included; "98765 4321" is 10 characters long.
            if (tf.getText().length() >= 10) {
                tf.setSelection(tf.getText().length());
                return true;
            }
            tf.setSelection(tf.getText().length());
            tf.setError(tf.getText().length() == 0 ? "உங்கள் தொலைபேசி எண்ணை உள்ளிடவும்" : "தவறான தொலைப்பேசி எண்");
            tf.requestFocus();
            return false;
        }
        tf.setSelection(tf.getText().length());
        tf.setError(tf.getText().length() == 0 ? "உங்கள் தொலைபேசி எண்ணை உள்ளிடவும்" : "தவறான தொலைப்பேசி எண்");
        tf.requestFocus();
        return false;
    }

    /**
     * Validates a field that may contain only English alphabets.
     * A field with one word is accepted.
     * Two words are accepted. So is three, so forth...
     */
    public static boolean isAlphabeticName(String str) {
        // Words of ASCII letters separated by single whitespace, where each word may carry a dot
        // and more letters. Leading whitespace is allowed and trailing whitespace is not. "A.
        // Kumar" and "A.Kumar" pass, while "Kumar " and "Kumar2" fail.
        return str != null && !str.trim().isEmpty() && Pattern
                .matches("^[\\s]*[a-zA-Z]+(\\.[a-zA-Z]*)?(\\s[a-zA-Z]+(\\.[a-zA-Z]*)?)*$", str);
    }

    /**
     * Validate Name View
     */
    public static boolean validateNameView(CharSequence str, TextView tf, String toastMsg) {
        if (!TextUtils.isEmpty(str) && isAlphabeticName(String.valueOf(str))) return true;

        // A plain TextView is made focusable first so that requestFocus can move to it and show
        // the error.
        tf.setFocusable(true);
        tf.setFocusableInTouchMode(true);
        tf.setError(toastMsg);
        tf.requestFocus();
        return false;
    }

    /**
     * Validate Date View
     */
    public static boolean validateDateView(CharSequence str, TextView tf, String type) {
        if (!TextUtils.isEmpty(str) && isValidBirthDate(String.valueOf(str), type)) {
            return true;
        }
        tf.setFocusable(true);
        tf.setFocusableInTouchMode(true);
        if (!TextUtils.isEmpty(str)) {
            // Uses the same type tests as isValidBirthDate, so the messages stay in step with the
            // checked ranges.
            if (type.contains("MMATCHING")) {
                tf.setError("ஜாதகரின் வயது 21லிருந்து 60க்குள் இருக்க வேண்டும்");
            } else if (type.equalsIgnoreCase("YHOROSCOPE") || type.contains("YHOROSCOPE20") || type.contains("FIVE") || type.contains("TEN")) {
                tf.setError("ஜாதகரின் வயது 5லிருந்து 60க்குள் இருக்க வேண்டும்");
            } else {
                tf.setError("ஜாதகர் 60 வயதிற்கு உட்பட்டவராக இருக்க வேண்டும்");
            }
        } else {
            tf.setError("பிறந்த தேதி");
        }
        tf.requestFocus();
        return false;
    }

    public static boolean validateRequiredView(CharSequence str, TextView tf, String toastMsg) {
        if (!TextUtils.isEmpty(str)) {
            return true;
        }
        tf.setFocusable(true);
        tf.setFocusableInTouchMode(true);
        tf.setError(toastMsg);
        tf.requestFocus();
        return false;
    }

    public static boolean validateChildDateView(CharSequence str, TextView tf, String type) {
        if (!TextUtils.isEmpty(str) && isValidChildDate(String.valueOf(str), type)) {
            return true;
        }
        tf.setFocusable(true);
        tf.setFocusableInTouchMode(true);
        if (!TextUtils.isEmpty(str)) {//child age zero to two years
            tf.setError("ஜாதகரின் வயது 0 லிருந்து 2 க்குள் இருக்க வேண்டும்");
        } else {
            tf.setError("பிறந்த தேதி");
        }
        tf.requestFocus();
        return false;
    }

    /**
     * The date is split on '-' and the third part is read as the year. Age is the current year
     * minus that year, ignoring month and day. A birth year 20 below the current year gives 20,
     * which fails MMATCHING (21 to 60).
     */
    public static boolean isValidBirthDate(String bdate, String type) {
        try {
            // MMATCHING is tested first, so a type that also contains "TEN" still gets the 21 to
            // 60 range.
            if (type.contains("MMATCHING")) {
                if (!bdate.isEmpty()) {
                    String strDate[] = bdate.split("-");
                    int mAge = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(strDate[2]);
                    return mAge > 20 && mAge <= 60;
                }
            } else if (type.equalsIgnoreCase("YHOROSCOPE") || type.contains("YHOROSCOPE20") || type.contains("FIVE") || type.contains("TEN")) {
                if (!bdate.isEmpty()) {
                    String strDate[] = bdate.split("-");
                    int mAge = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(strDate[2]);
                    return mAge >= 5 && mAge <= 60;
                }
            } else {
                if (!bdate.isEmpty()) {
                    String strDate[] = bdate.split("-");
                    int mAge = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(strDate[2]);
                    return mAge <= 60;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidChildDate(String birthDate, String type) {
        try {
            // Any type containing "BCHILD" matches. Ages 0 to 2 by year difference pass, so a
            // future year fails.
            if (type.equalsIgnoreCase("BCHILD") || type.contains("BCHILD")) {
                if (!birthDate.isEmpty()) {
                    String strDate[] = birthDate.split("-");
                    int bAge = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(strDate[2]);
                    return bAge >= 0 && bAge <= 2;
                }
            } else {
                if (!birthDate.isEmpty()) {
                    String strDate[] = birthDate.split("-");
                    return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(strDate[2]) <= 60;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty input returns false.
     */
    public static boolean containsDigit(String s) {
        boolean containsDigit = false;
        if (s != null && !s.isEmpty()) {
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) {
                    containsDigit = true;
                    break;
                }
            }
        }
        return containsDigit;
    }

}
