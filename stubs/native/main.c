/* Stand-in for Unity's libmain (the engine is not part of this project): a library that loads. */
#include <jni.h>
