/*
 * Plain event pairing an input's id with the submitted text; both fields are public and mutable.
 */
package app.sdk.web.bridge.js.event;

/**
 * 网页输入框（JsInputDialogFragment）提交的内容
 */
public class KeyboardInputEvent {
    public String id;
    public String content;

    public KeyboardInputEvent(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
