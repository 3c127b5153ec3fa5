/*
 * Small working replacement of the SlidingMenu library, which is not served here. Used in a layout
 * with two children: the first is the content, the second the menu, laid over the content's side
 * by its layout_gravity. The menu opens and closes by the app's calls; the listeners hear of each
 * change. Swiping is not offered, so setSlidingEnabled only keeps the flag.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return getChildAt(1).getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        if (!isMenuShowing()) {
            toggle();
        }
    }

    public void toggle() {
        boolean open = !isMenuShowing();
        getChildAt(1).setVisibility(open ? View.VISIBLE : View.GONE);
        if (open && openedListener != null) {
            openedListener.onOpened();
        } else if (!open && closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** Without animation here, both forms act alike. */
    public void toggle(boolean animate) {
        toggle();
    }
}
