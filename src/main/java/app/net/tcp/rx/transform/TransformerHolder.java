/*
 * Keeps one static DefaultTransformer instance shared by all callers.
 */
package app.net.tcp.rx.transform;

public class TransformerHolder {

    public static DefaultTransformer transformer = new DefaultTransformer<>();
}
