/* Stand-in for the CC recorder's native library libScreenShot (not part of this project):
   InitNDK notes that the native side is set up. */
#include <jni.h>

static int inited = 0;

JNIEXPORT void JNICALL Java_com_netease_CTT1_ScreenShot_InitNDK(JNIEnv *env, jobject thiz) {
    inited = 1;
}
