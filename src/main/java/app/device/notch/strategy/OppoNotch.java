/*
 * Reports a notch when the package manager advertises the Oppo screen feature; the query runs when
 * the object is constructed.
 */
package app.device.notch.strategy;

import app.manager.AppContext;

public class OppoNotch extends BaseNotchStrategy {

    @Override
    public boolean FindNotch() {
        return AppContext.getApplication().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
