package com.sj.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmojiDisplay (library not served here): finds emoji in text.
 * Each match is one emoji code point, with a following variation selector if present.
 */
public class EmojiDisplay {
    private static final Pattern EMOJI = Pattern.compile(
            "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}\\x{2300}-\\x{23FF}]\\x{FE0F}?");

    /** A matcher over the text, or null for null text. */
    public static Matcher getMatcher(String text) {
        return text == null ? null : EMOJI.matcher(text);
    }
}
