package app.web.js;

/**
 * No-op defaults, so subclasses override only the events they need.
 */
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
}
