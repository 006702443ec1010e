package com.ixnelio.android.utils.string;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixnelio.common.utils.string.CommonStringUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android string helpers on top of CommonStringUtils.
 */
public class StringUtils extends CommonStringUtils {

    /** A "[name]" token in a message names a drawable to show inline. */
    private static final Pattern DRAWABLE_TOKEN = Pattern.compile("\\[([a-z0-9_]+)\\]");

    /**
     * True when the view's text has any non-blank content. A null view gives false.
     */
    public static boolean has(final TextView view) {
        return (view != null) && (view.getText() != null) && has(view.getText().toString());
    }

    /**
     * Returns the first argument that has content, or null.
     */
    public static String pickFirstNonEmpty(final String... values) {
        if (values != null) {
            for (String v : values) {
                if (has(v)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Both arrays in order. A null array counts as empty.
     */
    public static String[] concatArrays(final String[] first, final String[] second) {
        final String[] a = (first == null) ? new String[0] : first;
        final String[] b = (second == null) ? new String[0] : second;
        final String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Replaces each "[drawable_name]" token with that drawable, sized to the line. Tokens that
     * name no drawable are left as text.
     */
    public static CharSequence addDrawableSpans(final Context context, final String text) {
        if (text == null) {
            return null;
        }
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        final Matcher m = DRAWABLE_TOKEN.matcher(text);
        while (m.find()) {
            final int resId = context.getResources().getIdentifier(m.group(1), "drawable",
                    context.getPackageName());
            if (resId != 0) {
                final Drawable d = context.getResources().getDrawable(resId);
                if (d != null) {
                    final int size = (int) (context.getResources().getDisplayMetrics().density * 18);
                    d.setBounds(0, 0, size, size);
                    sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return sb;
    }

    /**
     * Comma-separated items, for example "a, b". A null collection gives "".
     */
    public static String collectionToString(final Collection<String> items) {
        final StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String s : items) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
