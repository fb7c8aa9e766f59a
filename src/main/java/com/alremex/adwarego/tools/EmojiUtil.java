package com.alremex.adwarego.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Keeps emoji out of text input.
 */
public class EmojiUtil {

    /**
     * True when the text holds a character outside the Basic Multilingual Plane or in the
     * symbol blocks that emoji use.
     */
    public static boolean containsEmoji(String source) {
        if (source == null) return false;
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) return true;
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint > 0xFFFF
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }

    /**
     * Adds a filter to the box that drops emoji as they are typed or pasted.
     */
    public static void DeleteEmoji(EditText editText) {
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                if (!containsEmoji(text)) return null;
                StringBuilder kept = new StringBuilder();
                for (int i = 0; i < text.length(); ) {
                    int codePoint = text.codePointAt(i);
                    if (!isEmoji(codePoint)) kept.appendCodePoint(codePoint);
                    i += Character.charCount(codePoint);
                }
                return kept.toString();
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = emojiFilter;
        editText.setFilters(filters);
    }
}
