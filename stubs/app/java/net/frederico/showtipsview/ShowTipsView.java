// Stand-in for the ShowTipsView library's net.frederico.showtipsview.ShowTipsView (the library is
// not served here). A small working tip overlay.
package net.frederico.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A translucent black layer over the whole window with a title, a description and a "Got it"
 * button placed below the target view (above it when the target is in the lower half).
 */
public class ShowTipsView extends RelativeLayout {

    View target;
    String title;
    String description;
    int delay;
    int backgroundAlpha;
    int closeButtonColor;
    int closeButtonTextColor;
    private ShowTipsViewInterface callback;

    ShowTipsView(Context context) {
        super(context);
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    /**
     * Adds the tip to the activity's decor view once the delay has passed.
     */
    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                addTip(decorView.getHeight());
                decorView.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    private void addTip(int windowHeight) {
        Context context = getContext();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // Only a plain dimmed layer is drawn here; the ShowTipsView library also highlights the
        // target with a circle cut out of the layer.
        setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
        // Taps on the layer do not reach the screen below.
        setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(16);

        Button gotItButton = new Button(context);
        gotItButton.setText("Got it");
        gotItButton.setBackgroundColor(closeButtonColor);
        gotItButton.setTextColor(closeButtonTextColor);
        gotItButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.gotItClicked();
                ((ViewGroup) getParent()).removeView(ShowTipsView.this);
            }
        });

        LinearLayout tip = new LinearLayout(context);
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setPadding(padding, padding, padding, padding);
        tip.addView(titleView);
        tip.addView(descriptionView);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = padding;
        tip.addView(gotItButton, buttonParams);

        int[] location = new int[2];
        target.getLocationInWindow(location);
        LayoutParams tipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (location[1] + target.getHeight() / 2 < windowHeight / 2) {
            tipParams.addRule(ALIGN_PARENT_TOP);
            tipParams.topMargin = location[1] + target.getHeight();
        } else {
            tipParams.addRule(ALIGN_PARENT_BOTTOM);
            tipParams.bottomMargin = windowHeight - location[1];
        }
        addView(tip, tipParams);
    }
}
