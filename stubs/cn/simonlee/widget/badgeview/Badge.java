// Stands in for BadgeView's Badge (cn.simonlee.widget.badgeview): the badge text of a BadgeView; null clears it.
package cn.simonlee.widget.badgeview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class Badge {
    private final TextView view;
    private String badgeText;

    Badge(TextView view) {
        this.view = view;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String text) {
        badgeText = text;
        view.setText(text);
        if (text == null) {
            view.setBackground(null);
            return;
        }
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(Color.RED);
        pill.setCornerRadius(1000f);
        view.setBackground(pill);
        int pad = (int) (4 * view.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
    }
}
