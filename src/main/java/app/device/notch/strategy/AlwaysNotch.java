/*
 * Reports a notch on every device without probing anything.
 */
package app.device.notch.strategy;

public class AlwaysNotch extends BaseNotchStrategy {

    @Override
    public boolean FindNotch() {
        return true;
    }
}
