/*
 * Finds web URLs in a TextView's text and replaces each URLSpan with a clickable span that opens
 * AdvertisingDetailAct with that URL.
 */
package com.alremex.adwarego.tools.autolink;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.alremex.adwarego.main.AdvertisingDetailAct;

/**
 * Makes the links in a text open in the app's own page instead of the system browser.
 */
public class AutoLinkUtil {

    public static void interceptHyperLink(final Activity activity, TextView textView) {
        // A SpannableStringBuilder copy lets spans be added and removed whatever type of text the
        // view holds.
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Removing the URLSpan leaves the replacement as the only clickable span over that
            // range.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AdvertisingDetailAct.start(activity, span.getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // Without LinkMovementMethod, clickable spans receive no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
