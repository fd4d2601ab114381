/*
 * Carries no data and is posted by receiveSetResult when the result equals 0.
 */
package app.userinfo.event;

public class UserInfoResultEvent {
}
