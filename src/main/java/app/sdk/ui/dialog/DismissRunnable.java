/*
 * Runnable that dismisses the given TipPopupWindow; that dismiss also clears the window's pending
 * handler work.
 */
package app.sdk.ui.dialog;

public class DismissRunnable implements Runnable {

    public final TipPopupWindow popup;

    public DismissRunnable(TipPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void run() {
        popup.dismiss();
    }
}
