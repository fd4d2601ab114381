package app.permission;

/**
 * micCheckResult starts at zero and micBusyValue at one; both are shared statics.
 */
public class PermissionConstants {
    public static int micCheckResult;
    public static int micBusyValue = 1;
}
