/*
 * Lifecycle of one logging setup that LogConfigurer installs, flushes, swaps and names.
 */
package sdk.record.app.live.core.log;

import android.app.Application;

public interface LogConfiger {
    void init(Application application);

    void flush();

    void release();

    String getName();
}
