/* Stand-in for the game's libbootstrap: Boostrap.init receives the config and add-on paths. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_netease_l10_Boostrap_init(JNIEnv *env, jclass cls, jstring configPath, jstring addonName) {
    const char *config = (*env)->GetStringUTFChars(env, configPath, NULL);
    const char *addon = (*env)->GetStringUTFChars(env, addonName, NULL);
    printf("bootstrap init %s %s\n", config, addon);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, configPath, config);
    (*env)->ReleaseStringUTFChars(env, addonName, addon);
}
