// Stand-in for Tencent MMKV's error/log handler interface (com.tencent:mmkv); the stand-in store
// never reports errors, so it has no callbacks.
package com.tencent.mmkv;

public interface MMKVHandler {
}
