/* Stand-in for the game's libbootstrap (native, not part of this project): Boostrap.init binds to
 * it; the game's native add-on that it would set up is not here. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_netease_l10_Boostrap_init(JNIEnv *env, jclass cls, jstring configPath, jstring addonName) {
}
