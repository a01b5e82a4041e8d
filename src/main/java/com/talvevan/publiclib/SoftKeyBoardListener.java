/*
 * init attaches a global-layout listener to the activity's decor view. The listener keeps the only
 * reference to the new instance. On each layout it compares the visible frame height with the one
 * it saw last.
 */
package com.talvevan.publiclib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the decor view's visible frame: when it grows back after the soft keyboard closes, the
 * system bars are hidden again so the game stays full screen.
 */
public class SoftKeyBoardListener {

    /**
     * A frame that grows by more than 200 pixels between two layouts is taken as the keyboard
     * closing.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    /**
     * Stays -1 until the first layout, so the first pass only records a height.
     */
    private int visibleHeight = -1;

    public static void init(Activity activity) {
        new SoftKeyBoardListener(activity);
    }

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                // Example: a frame shrinking from 1080 to 540 gives -540 and changes nothing.
                // Growing back from 540 to 1080 gives +540, which exceeds 200, so the bars are
                // hidden.
                if (visibleHeight >= 0 && height - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    hideSystemBars();
                }
                visibleHeight = height;
            }
        });
    }

    private void hideSystemBars() {
        // The LAYOUT flags keep the content laid out as if the bars were absent. IMMERSIVE_STICKY
        // lets a swipe show the bars briefly before they hide again.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
