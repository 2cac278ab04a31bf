/*
 * Strips emoji-like characters from text typed or pasted into an EditText. set appends the filter
 * to the field's existing filters, so those keep working.
 */
package com.weltano.yfl.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 过滤输入中的表情符号
 */
public class EmojiFilter implements InputFilter {

    public static void set(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = new EmojiFilter();
        editText.setFilters(result);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = null;
        // The builder is created only at the first dropped char. Input with none returns null,
        // which tells Android to accept the text as given.
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isEmoji(c)) {
                if (sb == null) {
                    // Keeps the chars before the first dropped one, and later kept chars are
                    // appended, so "a😀b" becomes "ab".
                    sb = new StringBuilder(source.subSequence(start, i));
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb;
    }

    private static boolean isEmoji(char c) {
        // Every surrogate half matches, so all characters outside the Basic Multilingual Plane are
        // removed, along with the listed BMP ranges and single code points.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F;
    }
}
