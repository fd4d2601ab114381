/*
 * Lazily caches the result of the subclass probe FindNotch behind hasNotch.
 */
package app.device.notch.strategy;

public abstract class BaseNotchStrategy implements NotchStrategy {

    public boolean checked = false;
    /**
     * The probe runs during construction, before subclass fields exist, and later hasNotch calls
     * return this cached value.
     */
    public boolean notched = hasNotch();

    public BaseNotchStrategy() {
        int[] notchSize = {0, 0};
    }


    public abstract boolean FindNotch();


    public boolean hasNotch() {
        if (!checked) {
            notched = FindNotch();
            checked = true;
        }

        return notched;
    }

}
