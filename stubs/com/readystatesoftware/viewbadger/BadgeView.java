// Stand-in for the viewbadger library's BadgeView: a TextView shown as a badge over a view's corner.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        badgeMargin = (int) (5 * context.getResources().getDisplayMetrics().density);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(badgeMargin, 0, badgeMargin, 0);
        setVisibility(View.GONE);

        // The target is moved into a new FrameLayout at its place; the badge sits on top of it.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        FrameLayout container = new FrameLayout(context);
        parent.removeView(target);
        parent.addView(container, index, lp);
        container.addView(target);
        container.addView(this);
        applyMargin();
    }

    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
        applyMargin();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyMargin() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(0, badgeMargin, badgeMargin, 0);
        setLayoutParams(lp);
    }
}
