// Stand-in for Material's Snackbar (the library is not served here): a text bar laid over the
// screen's content frame, at its bottom, and taken off again after its duration.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    /**
     * A delay in milliseconds in this stub; in Material, LENGTH_LONG is a flag value and the
     * library chooses the time.
     */
    public static final int LENGTH_LONG = 2750;

    private final FrameLayout content;
    private final TextView view;
    private final int duration;

    private Snackbar(View anchor, CharSequence text, int duration) {
        content = anchor.getRootView().findViewById(android.R.id.content);
        view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setPadding(32, 32, 32, 32);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, view.getResources().getText(resId), duration);
    }

    public View getView() {
        return view;
    }

    public Snackbar setBackgroundTint(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public void show() {
        content.addView(view);
        view.postDelayed(() -> content.removeView(view), duration);
    }
}
