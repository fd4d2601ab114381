/*
 * Static helpers that hide or show the soft keyboard for a view through InputMethodManager; both
 * return quietly on a null view or a missing service. The layout listener callback has an empty
 * body.
 */
package app.common.util;

import app.manager.AppContext;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.netease.cc.common.log.Log;

public class KeyboardUtil implements ViewTreeObserver.OnGlobalLayoutListener {

    public KeyboardUtil() {

    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        // The service comes from the view's own context, and the hide request targets that view's
        // window token.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(final View view) {
        if (view == null) {
            return;
        }
        try {
            // The show path uses the application context instead of the view's, and any exception
            // is caught and logged, so a failed request does not propagate to the caller.
            final InputMethodManager imm = (InputMethodManager) AppContext.getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // SHOW_FORCED asks the input method to show the keyboard even when the user has not
            // interacted with the view.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception ex) {
            Log.e("hideSoftKeyBoard", ex, true);
        }
    }

    @Override
    public void onGlobalLayout() {

    }
}
