package app.tortemex.state;

/** Holds a single mutable on/off flag. */
public class ToggleFlag {
    public ToggleFlag(boolean initial) {
        this.enabled = initial;
    }

    /**
     * Public and mutable; it starts at the constructor's value and any holder may change it.
     */
    public boolean enabled;
}
