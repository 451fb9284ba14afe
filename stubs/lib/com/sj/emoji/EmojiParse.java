package com.sj.emoji;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmojiParse (library not served here): code point to text.
 */
public class EmojiParse {

    public static String fromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
