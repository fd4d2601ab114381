/*
 * Adapter with empty bodies for the dismissal and web-container callbacks, so subclasses override
 * only the ones they need, as BannerFinishCallback does with onDismiss.
 */
package app.web.js;

public class WebCallbackAdapter implements DismissCallback {

    @Override
    public void onDismiss() {

    }

    public void onHeightChanged(int previous, int current) {

    }

    public void onKeyboardStateChanged(boolean showing) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    public void setSize(int width, int height) {

    }

    public void onWebSizeChanged(boolean isHalfSize) {

    }

    public void setCloseButtonVisible(boolean visible) {

    }
}
