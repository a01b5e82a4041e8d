/*
 * A LinkMovementMethod shared through one lazily created instance. It intercepts the touch-up on a
 * link, finds the URLSpan under the touch point and starts a view intent for it. Every other touch
 * goes to the base class.
 */
package com.talvevan.publiclib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens a tapped link of the agreement text with ACTION_VIEW through the given context.
 */
public class WebLinkMethod extends LinkMovementMethod {

    private static WebLinkMethod instance;
    private Context context;

    public static WebLinkMethod getInstance(Context context) {
        if (instance == null) {
            instance = new WebLinkMethod();
        }
        // Rebound on every call, even when the instance already exists, so the most recent
        // caller's context opens links for all text views using it.
        instance.context = context;
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch point to layout coordinates by removing the padding and adding
            // the scroll, because Layout measures offsets from the text's top left.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Only the first span at the offset is opened. A tap outside any link, or any action
            // other than up, falls through to the base class.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
                // Consumes the event, so the base class's own handling is skipped for this tap.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
