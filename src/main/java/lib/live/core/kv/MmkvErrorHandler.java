/*
 * MMKV handler whose only state is the Context it was built with, kept in a public final field.
 */
package lib.live.core.kv;

import android.content.Context;

import com.tencent.mmkv.MMKVHandler;

/**
 * MMKV 在自定义目录初始化时使用的处理器
 */
public class MmkvErrorHandler implements MMKVHandler {
    public final Context context;

    public MmkvErrorHandler(Context context) {
        this.context = context;
    }
}
