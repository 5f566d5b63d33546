// Stand-in for the ShowTipsView library's net.frederico.showtipsview.ShowTipsBuilder (the library
// is not served here).
package net.frederico.showtipsview;

import android.app.Activity;
import android.view.View;

/**
 * Builds a {@link ShowTipsView} for one target view.
 */
public class ShowTipsBuilder {

    private final ShowTipsView showTipsView;

    public ShowTipsBuilder(Activity activity) {
        showTipsView = new ShowTipsView(activity);
    }

    public ShowTipsBuilder setTarget(View target) {
        showTipsView.target = target;
        return this;
    }

    public ShowTipsBuilder setTitle(String title) {
        showTipsView.title = title;
        return this;
    }

    public ShowTipsBuilder setDescription(String description) {
        showTipsView.description = description;
        return this;
    }

    /** Milliseconds between show() and the tip appearing. */
    public ShowTipsBuilder setDelay(int delay) {
        showTipsView.delay = delay;
        return this;
    }

    /** Alpha (0..255) of the black background. */
    public ShowTipsBuilder setBackgroundAlpha(int backgroundAlpha) {
        showTipsView.backgroundAlpha = backgroundAlpha;
        return this;
    }

    public ShowTipsBuilder setCloseButtonColor(int closeButtonColor) {
        showTipsView.closeButtonColor = closeButtonColor;
        return this;
    }

    public ShowTipsBuilder setCloseButtonTextColor(int closeButtonTextColor) {
        showTipsView.closeButtonTextColor = closeButtonTextColor;
        return this;
    }

    public ShowTipsView build() {
        return showTipsView;
    }
}
