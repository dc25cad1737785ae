/*
 * Converts Unicode Tamil into Bamini codes in a single left-to-right pass. Four static tables are
 * filled once when the class loads. They map independent vowels, bare consonants, and the
 * consonant ligatures for two vowel signs to Bamini strings. For each character, convert tries the
 * whole special sequence, then the vowels, then the consonants. For a consonant it passes the next
 * character to withSign, and a non-null result means that sign has been merged in and must be
 * skipped.
 */
package com.dranevia.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns Unicode Tamil into the Bamini font's encoding, so that text shown with fonts/Bamini.ttf
 * reads as Tamil. Characters outside Tamil pass through unchanged (a comma becomes ">", the
 * Bamini comma, since "," is the glyph of இ).
 */
public abstract class TextConverter {

    private static final char PULLI = '\u0BCD';
    private static final Map<Character, String> VOWELS = new HashMap<>();
    private static final Map<Character, String> CONSONANTS = new HashMap<>();
    private static final Map<Character, String> U_SIGN = new HashMap<>();
    private static final Map<Character, String> UU_SIGN = new HashMap<>();

    static {
        String[] v = {"அm", "ஆM", "இ,", "ஈ<", "உc", "ஊC", "எv", "ஏV", "ஐI", "ஒx", "ஓX", "ஔxs", "ஃ/"};
        // Each entry is a Tamil letter followed by its code: the first char is the key, and the
        // rest is the value, which can be two chars long.
        for (String s : v) VOWELS.put(s.charAt(0), s.substring(1));
        String[] c = {"கf", "ஙq", "சr", "ஞQ", "டl", "ணz", "தj", "நe", "பg", "மk", "யa", "ரu", "லy",
                "வt", "ழo", "ளs", "றw", "னd", "ஜ[", "ஷ\\", "ஸ]", "ஹ`"};
        for (String s : c) CONSONANTS.put(s.charAt(0), s.substring(1));
        String[] u = {"கF", "சR", "டL", "ணZ", "தJ", "நE", "பG", "மK", "யA", "ரU", "லY", "வT", "ழO",
                "ளS", "றW", "னD"};
        for (String s : u) U_SIGN.put(s.charAt(0), s.substring(1));
        // Consonants missing from U_SIGN or UU_SIGN fall back in withSign to their base code plus
        // a generic sign code.
        String[] uu = {"க$", "ச#", "ட^", "ணZ}", "தJ}", "நE}", "பG+", "ம%",
                "யA+", "ர&", "லY}", "வT+", "ழ*", "ளS+", "றW}", "னD}"};
        for (String s : uu) UU_SIGN.put(s.charAt(0), s.substring(1));
    }

    public static String convert(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length() + 8);
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char ch = text.charAt(i);
            // ஸ்ரீ is four chars with one Bamini code; i += 3 plus the loop's own increment moves
            // past all four.
            if (text.startsWith("ஸ்ரீ", i)) {
                out.append('=');
                i += 3;
                continue;
            }
            String vowel = VOWELS.get(ch);
            if (vowel != null) {
                out.append(vowel);
                continue;
            }
            String base = CONSONANTS.get(ch);
            // Non-Tamil chars, and signs that do not follow a consonant, are copied unchanged,
            // except the comma.
            if (base == null) {
                out.append(ch == ',' ? '>' : ch);
                continue;
            }
            // A consonant in the last position gets 0, which withSign treats as no sign.
            char sign = i + 1 < n ? text.charAt(i + 1) : 0;
            String glyph = withSign(ch, base, sign);
            // With no sign, only the bare consonant is written and the next char gets its own
            // pass. Otherwise i++ skips the merged sign; for example கு becomes F from U_SIGN, so
            // two input chars give one output char.
            if (glyph == null) {
                out.append(base);
            } else {
                out.append(glyph);
                i++;
            }
        }
        return out.toString();
    }

    // Bamini glyph of consonant ch (base form) with the vowel sign, or null when sign is none.
    private static String withSign(char ch, String base, char sign) {
        switch (sign) {
            case PULLI: return base + ";";
            case '\u0BBE': return base + "h";
            // ட has whole glyphs of its own for these two signs, not base plus suffix.
            case '\u0BBF': return ch == 'ட' ? "b" : base + "p";
            case '\u0BC0': return ch == 'ட' ? "B" : base + "P";
            case '\u0BC1': {
                String g = U_SIGN.get(ch);
                return g != null ? g : base + "{";
            }
            case '\u0BC2': {
                String g = UU_SIGN.get(ch);
                return g != null ? g : base + "_";
            }
            // Signs drawn before the consonant are written first. The last three wrap the base on
            // both sides, so the consonant with base f and the sign in the first of them gives
            // nfh.
            case '\u0BC6': return "n" + base;
            case '\u0BC7': return "N" + base;
            case '\u0BC8': return "i" + base;
            case '\u0BCA': return "n" + base + "h";
            case '\u0BCB': return "N" + base + "h";
            case '\u0BCC': return "n" + base + "s";
            default: return null;
        }
    }
}
