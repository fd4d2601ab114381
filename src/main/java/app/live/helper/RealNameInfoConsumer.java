/*
 * Rx consumer that stores each received JSON object as real-name auth info via LiveAppUtils.
 */
package app.live.helper;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public final class RealNameInfoConsumer implements Consumer<JSONObject> {

    @Override
    public void accept(JSONObject jsonData) throws Exception {
        LiveAppUtils.saveRealNameAuthInfo(jsonData);
    }
}
