/*
 * Plain event holder carrying one int status set at construction.
 */
package app.sdk.live.room.event;

/**
 * Room status change; status 1 means the room is entered and the live may start.
 */
public class RoomStatusEvent {
    public int status;

    public RoomStatusEvent(int status) {
        this.status = status;
    }
}
