/*
 * Lets CLog calls reach the older common Log. Each message is formatted with its throwable and
 * parameters, then sent to the Log method for its level. flush, release and flushAsync do nothing
 * because this appender holds no state.
 */
package sdk.record.app.live.core.log;

import android.support.annotation.Nullable;

import com.netease.cc.common.log.Appender;
import com.netease.cc.common.log.CCAppender;
import com.netease.cc.common.log.Log;

public class OldLogAppender implements Appender {

    @Override
    public void flush() {

    }

    @Override
    public void release() {

    }

    @Override
    public void flushAsync() {

    }

    @Override
    public void append(int level, @Nullable String tag, @Nullable Throwable th, @Nullable String msg, @Nullable Object[] param) {

        try {
            String temMsg = CCAppender.buildRealMessage(msg, th, param);
            // 2~6 依次对应 v、d、i、w、e
            switch (level) {
                case 2:
                    Log.v(tag, temMsg, th, false);
                    break;
                case 3:
                    Log.d(tag, temMsg, th, false);
                    break;
                case 4:
                    Log.i(tag, temMsg, true);
                    break;
                case 5:
                    Log.w(tag, temMsg, th, true);
                    break;
                case 6:
                    Log.e(tag, temMsg, th, true);
                    break;
            }
        } catch (Throwable throwable) {
            // Logs the message's own throwable th, not the one caught here.
            Log.w("CompatOldLogAppender", th, true);
        }
    }
}
