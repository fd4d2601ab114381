/*
 * Plain event object whose public action field holds a chat-row action code.
 */
package app.event;

/**
 * An action on a chat row; action 1 is "copy the share link".
 */
public class ChatActionEvent {
    public int action;

    public ChatActionEvent(int action) {
        this.action = action;
    }
}
