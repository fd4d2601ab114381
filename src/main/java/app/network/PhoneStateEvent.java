package app.network;

/**
 * 来电或去电（PhoneStateReceiver 发出）
 */
public class PhoneStateEvent {
}
