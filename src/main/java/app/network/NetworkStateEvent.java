/*
 * Carries a network change posted on EventBus as an event type, a state value and an extra value.
 */
package app.network;

/**
 * @ClassName NetworkStateEvent
 * @Description 通过 EventBus 发送的网络状态变更事件
 */
public class NetworkStateEvent {
	public int type;
	public int state;
	public int extra;
	
	/**
	 * With this constructor, state and extra stay 0.
	 */
	public NetworkStateEvent(int type) {
		this.type = type;
	}
	
	public NetworkStateEvent(int type, int state, int extra) {
		this.type = type;
		this.state = state;
		this.extra = extra;
	}
}
