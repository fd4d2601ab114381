package app.permission;

/**
 * counter starts at zero and defaultValue at one; both are shared statics.
 */
public class PermissionConstants {
    public static int counter;
    public static int defaultValue = 1;
}
