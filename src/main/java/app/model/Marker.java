/*
 * An immutable pair of a long request hash code and a granted flag, both set at construction.
 */
package app.model;

/**
 * PermissionActivity 的授权结果：申请时的 hashCode 与是否已授权
 */
public class Marker {
    public final long reqHashCode;
    public final boolean granted;

    public Marker(long reqHashCode, boolean granted) {
        this.reqHashCode = reqHashCode;
        this.granted = granted;
    }
}
