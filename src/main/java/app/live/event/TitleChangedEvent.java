package app.live.event;

/**
 * The live title in LiveInfoManager has changed.
 */
public class TitleChangedEvent {
}
