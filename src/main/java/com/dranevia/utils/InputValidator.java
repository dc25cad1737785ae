/*
 * Static checks for form input. Some methods only test a value; others also mark an Android text
 * view with an error and move focus to it when the value fails. The field-marking methods share
 * one pattern: on failure they set the error, request focus and return false, and the EditText
 * variants also put the cursor at the end of the text. Name checks rely on isAlphabeticName, and
 * date checks on isValidBirthDate or isValidChildDate, where the type string picks the allowed age
 * range.
 */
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
    public static boolean validateAlphaAutoComplete(String text, AutoCompleteTextView field, String toastMsg) {
        if (!TextUtils.isEmpty(text) && isAlphabeticName(text)) {
            field.setSelection(field.getText().length());
            return true;
        }

        field.setSelection(field.getText().length());
        field.setError(toastMsg);
        field.requestFocus();
        return false;
    }

    /**
     * Validates a non-mandatory alphabetic field.
     */
    public static boolean validateOptionalAlphaAutoComplete(String text, AutoCompleteTextView field, String toastMsg) {
        // Empty input is accepted at once and the field is not touched.
        if (TextUtils.isEmpty(text)) return true;

        if (isAlphabeticName(text)) {
            field.setSelection(field.getText().length());
            return true;
        }

        field.setSelection(field.getText().length());
        field.setError(toastMsg);
        field.requestFocus();
        return false;
    }

    /**
     * Validates a mandatory EditText field.
     */
    public static boolean validateRequiredEditText(CharSequence text, EditText field, String toastMsg) {
        if (!TextUtils.isEmpty(text)) {
            field.setSelection(field.getText().length());
            return true;
        }
        field.setSelection(field.getText().length());
        field.setError(toastMsg);
        field.requestFocus();
        return false;
    }

    /**
     * Validates that given string is a valid email address.
     */
    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Validates a field containing email address(mandatory field).
     */
    public static boolean validateEmailEditText(CharSequence text, EditText field) {
        if (!TextUtils.isEmpty(text)) {
            field.setSelection(field.getText().length());
            // A non-empty but badly formed address returns false here without setting an error or
            // focus. The error path below runs only for empty text.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
        field.setSelection(field.getText().length());
        field.setError(field.getText().length() == 0 ? "மின்னஞ்சல்" : "தவறான மின்னஞ்சல்");
        field.requestFocus();
        return false;
    }

    public static boolean validateEmailField(CharSequence text, EditText field, String msg) {
        if (!TextUtils.isEmpty(text)) {
            field.setSelection(field.getText().length());
            return android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
        field.setSelection(field.getText().length());
        field.setError(field.getText().length() == 0 ? "Please enter email address" : "please check email address");
        field.requestFocus();
        return false;
    }

    public static boolean validatePhoneField(CharSequence text, EditText field, String msg) {
        // Decides on the field's current text, not on the text argument.
        if (!TextUtils.isEmpty(field.getText().toString())) {
            field.setSelection(field.getText().length());
            return true;
        }
        field.setSelection(field.getText().length());
        // Reached only when the field is empty, so the first message is the one set.
        field.setError(field.getText().length() == 0 ? "Please enter phone number" : "please check phone number");
        field.requestFocus();
        return false;
    }

    /**
     * Validates a phone number field; the text must be at least 10 characters long.
     */
    public static boolean validatePhoneNumber(CharSequence text, EditText field) {
        if (!TextUtils.isEmpty(field.getText().toString())) {
            // Every character counts toward the ten, including spaces and symbols; a field holding
            // 9 characters fails.
            if (field.getText().length() >= 10) {
                field.setSelection(field.getText().length());
                return true;
            }
            field.setSelection(field.getText().length());
            // The field is known to be non-empty here, so the second message is always the one
            // set.
            field.setError(field.getText().length() == 0 ? "உங்கள் தொலைபேசி எண்ணை உள்ளிடவும்" : "தவறான தொலைப்பேசி எண்");
            field.requestFocus();
            return false;
        }
        field.setSelection(field.getText().length());
        field.setError(field.getText().length() == 0 ? "உங்கள் தொலைபேசி எண்ணை உள்ளிடவும்" : "தவறான தொலைப்பேசி எண்");
        field.requestFocus();
        return false;
    }

    /**
     * Validates a field that may contain only English alphabets.
     * A field with one word is accepted.
     * Two words are accepted. So is three, so forth...
     */
    public static boolean isAlphabeticName(String text) {
        // Allows leading whitespace, then words of ASCII letters separated by single whitespace
        // characters, each word optionally ending in a dot plus more letters. "J. Smith" and "A.B
        // Kumar" pass. Two spaces between words, trailing whitespace, digits or hyphens fail. The
        // trim test rejects whitespace-only text before the regex runs.
        return text != null && !text.trim().isEmpty() && Pattern
                .matches("^[\\s]*[a-zA-Z]+(\\.[a-zA-Z]*)?(\\s[a-zA-Z]+(\\.[a-zA-Z]*)?)*$", text);
    }

    /**
     * Validate Name View
     */
    public static boolean validateNameView(CharSequence text, TextView field, String toastMsg) {
        if (!TextUtils.isEmpty(text) && isAlphabeticName(String.valueOf(text))) return true;

        // requestFocus has no effect on a view that is not focusable, so a plain TextView is made
        // focusable first.
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.setError(toastMsg);
        field.requestFocus();
        return false;
    }

    /**
     * Validate Date View
     */
    public static boolean validateDateView(CharSequence text, TextView field, String type) {
        if (!TextUtils.isEmpty(text) && isValidBirthDate(String.valueOf(text), type)) {
            return true;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        if (!TextUtils.isEmpty(text)) {
            // Uses the same type tests as isValidBirthDate, so the message names the range that
            // was checked. A date that fails to parse also gets this range message.
            if (type.contains("MMATCHING")) {
                field.setError("ஜாதகரின் வயது 21லிருந்து 60க்குள் இருக்க வேண்டும்");
            } else if (type.equalsIgnoreCase("YHOROSCOPE") || type.contains("YHOROSCOPE20") || type.contains("FIVE") || type.contains("TEN")) {
                field.setError("ஜாதகரின் வயது 5லிருந்து 60க்குள் இருக்க வேண்டும்");
            } else {
                field.setError("ஜாதகர் 60 வயதிற்கு உட்பட்டவராக இருக்க வேண்டும்");
            }
        } else {
            field.setError("பிறந்த தேதி");
        }
        field.requestFocus();
        return false;
    }

    public static boolean validateRequiredView(CharSequence text, TextView field, String toastMsg) {
        if (!TextUtils.isEmpty(text)) {
            return true;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        field.setError(toastMsg);
        field.requestFocus();
        return false;
    }

    public static boolean validateChildDateView(CharSequence text, TextView field, String type) {
        if (!TextUtils.isEmpty(text) && isValidChildDate(String.valueOf(text), type)) {
            return true;
        }
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
        if (!TextUtils.isEmpty(text)) {//child age zero to two years
            field.setError("ஜாதகரின் வயது 0 லிருந்து 2 க்குள் இருக்க வேண்டும்");
        } else {
            field.setError("பிறந்த தேதி");
        }
        field.requestFocus();
        return false;
    }

    /**
     * Takes the third dash-separated part as the year and computes age as the current calendar
     * year minus it, ignoring month and day. MMATCHING allows 21 to 60; YHOROSCOPE, FIVE or TEN
     * allow 5 to 60; any other type allows at most 60, which admits a future year. MMATCHING is
     * tested first, so a type containing both it and TEN uses 21 to 60. Empty text, a missing
     * third part, a non-numeric year or a null argument all end in false.
     */
    public static boolean isValidBirthDate(String bdate, String type) {
        try {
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
            // BCHILD anywhere in the type, or a lowercase bchild, allows ages 0 to 2, so a future
            // year (negative age) fails. Other types use the plain at-most-60 rule.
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
     * Null or empty text gives false. Character.isDigit also counts digits from non-Latin scripts.
     */
    public static boolean containsDigit(String text) {
        boolean containsDigit = false;
        if (text != null && !text.isEmpty()) {
            for (char c : text.toCharArray()) {
                if (Character.isDigit(c)) {
                    containsDigit = true;
                    break;
                }
            }
        }
        return containsDigit;
    }

}
