/*
 * Pairs an int code with an optional extra object. The MODE_ constants name the code values, and
 * extra stays null when the one-argument constructor is used.
 */
package app.realname.event;

/**
 * 状态码及可选附加数据
 */
public class CodeHolder {
    public static int MODE_START = 1;
    public static int MODE_PAUSE = 11;
    public static int MODE_RESUME = 12;
    public static int MODE_STOP = 13;
    public static int MODE_ERROR = 41;
    public static int MODE_RETRY = 42;
    public static int MODE_CANCEL = 43;
    public static int MODE_DONE = 98;
    public static int MODE_CLOSE = 99;
    public Object extra;
    public int value;

    public CodeHolder(int value) {
        this.value = value;
    }

    public CodeHolder(int value, Object extra) {
        this.value = value;
        this.extra = extra;
    }
}
