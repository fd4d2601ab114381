/*
 * Declares no methods, so implementing it adds no behaviour at all.
 */
package app.userinfo.callback;

public interface UserInfoCallback {
}
