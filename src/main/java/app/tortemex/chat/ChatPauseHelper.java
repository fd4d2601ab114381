/*
 * One shared paused flag; volatile makes a write on one thread visible to readers on any other.
 */
package app.tortemex.chat;

/**
 * Whether the room chat is paused (set when the live finishes or the chat controller is destroyed).
 */
public class ChatPauseHelper {
    public static volatile boolean paused = false;

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isPaused() {
        return paused;
    }
}
