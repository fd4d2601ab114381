/*
 * A mutable box holding one boolean, which any holder of the reference can change in place.
 */
package app.model;

public class Flag {
    public boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
