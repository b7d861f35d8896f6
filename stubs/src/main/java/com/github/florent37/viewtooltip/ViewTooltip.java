// Stand-in for com.github.florent37.viewtooltip.ViewTooltip (florent37 ViewTooltip 1.2.2, not served).
// Only the builder calls the app makes (UITools.createToolTip) and TooltipView.close/remove. show() puts
// a plain text bubble in the activity's content view, below or above the target once it is laid out; autoHide/clickToHide
// take it away again.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {

    public enum ALIGN { START, CENTER, END }

    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    /** The bubble shown on screen. */
    public static class TooltipView extends FrameLayout {
        final TextView textView;

        TooltipView(Activity activity) {
            super(activity);
            textView = new TextView(activity);
            addView(textView);
        }

        public void close() {
            remove();
        }

        public void remove() {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }
    }

    private final Activity activity;
    private final View target;
    private final TooltipView tooltipView;
    private final GradientDrawable background = new GradientDrawable();
    private Position position = Position.TOP;
    private boolean autoHide;
    private long duration;
    private boolean clickToHide;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        this.tooltipView = new TooltipView(activity);
        tooltipView.setBackground(background);
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.textView.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tooltipView.textView.setTextColor(color);
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        tooltipView.textView.setTextSize(unit, size);
        return this;
    }

    public ViewTooltip padding(int left, int top, int right, int bottom) {
        tooltipView.textView.setPadding(left, top, right, bottom);
        return this;
    }

    public ViewTooltip typeface(Typeface typeface) {
        tooltipView.textView.setTypeface(typeface);
        return this;
    }

    public ViewTooltip setTextGravity(int gravity) {
        tooltipView.textView.setGravity(gravity);
        return this;
    }

    public ViewTooltip color(int color) {
        background.setColor(color);
        return this;
    }

    public ViewTooltip corner(int corner) {
        background.setCornerRadius(corner);
        return this;
    }

    public TooltipView show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Placed once the target is laid out, next to it: below it (BOTTOM) or above it.
        if (content != null && target != null) target.post(() -> {
            int[] at = new int[2];
            int[] origin = new int[2];
            target.getLocationInWindow(at);
            content.getLocationInWindow(origin);
            tooltipView.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Math.max(0, Math.min(at[0] - origin[0], content.getWidth() - tooltipView.getMeasuredWidth()));
            params.topMargin = Math.max(0, at[1] - origin[1] + (position == Position.BOTTOM ? target.getHeight() : -tooltipView.getMeasuredHeight()));
            content.addView(tooltipView, params);
        });
        if (clickToHide) tooltipView.setOnClickListener(v -> tooltipView.close());
        if (autoHide) new Handler(Looper.getMainLooper()).postDelayed(tooltipView::close, duration);
        return tooltipView;
    }
}
