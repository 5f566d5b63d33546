// Stand-in for the ShowTipsView library's net.frederico.showtipsview.ShowTipsViewInterface (the
// library is not served here).
package net.frederico.showtipsview;

/**
 * Told when the user closes a tip with its "Got it" button.
 */
public interface ShowTipsViewInterface {
    void gotItClicked();
}
