/*
 * Empty class whose constructor takes a color string and two int positions.
 */
package app.room.chat.model;

public class MessageSpec {
    public MessageSpec(String color, int start, int end) {
    }
}
