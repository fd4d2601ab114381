/*
 * Reports no notch on any device without probing anything.
 */
package app.device.notch.strategy;

public class NoNotch extends BaseNotchStrategy {

    @Override
    public boolean FindNotch() {
        return false;
    }
}
