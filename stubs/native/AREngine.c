/* Stand-in for libAREngine, the licensed AR engine (native, not part of this project). Its
 * registration always refuses and it sets nothing in Java, so DeviceUtil.isAuthorized stays false:
 * an unlicensed engine tracks nothing, finds no plane and adds no anchor. It does the rest of the
 * engine's work with the project's own classes: iarInit starts the camera, the IMU and an ARLooper;
 * their errors go to the session's listeners as onARError; a looper tick takes in the last camera
 * frame, and iarUpdateOnGLThread hands the camera's parameters and that frame's time to
 * onARUpdate; iarUpdateBackgroundTexture fills the video buffer with the frame's planes. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define ENGINE_VERSION 10000
#define ENGINE_INSIGHTAR 0
#define ENGINE_HUAWEI 1
#define STATE_INIT 0
#define STATE_NOT_TRACKING 1
#define ERR_CONFIGFILE_NOT_FOUND 11
#define ERR_APPKEY_SECRET 13

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject session, looper, videoBuffer;
static int running, lastError;
/* camera, as the camera input reported it */
static int camOpened, camWidth, camHeight, camFormat, camRotation;
static float camFovX;
static unsigned char *frame;
static jsize frameLength;
static double frameTime, processedTime;
/* IMU, as the IMU input reported it */
static int imuStarted;
static double imuData[3][3], imuTime[3];
/* the two plane "textures" of the background video, named 1 and 2 once made */
static unsigned char *textures[2];
static int textureWidth, textureHeight;
static double textureTime;
static int pictureOk;
static char picturePath[1024];

#define CHECK(env) if ((*env)->ExceptionCheck(env)) return

static void reportError(JNIEnv *env, int code) {
    lastError = code;
    if (session == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, session);
    (*env)->CallVoidMethod(env, session, (*env)->GetMethodID(env, cls, "onARError", "(I)V"), code);
}

static void bindSession(JNIEnv *env, jobject thiz) {
    if (session != NULL && (*env)->IsSameObject(env, session, thiz)) return;
    if (session != NULL) (*env)->DeleteGlobalRef(env, session);
    session = (*env)->NewGlobalRef(env, thiz);
}

static int configFound(JNIEnv *env, jstring param) {
    if (param == NULL) return 0;
    const char *path = (*env)->GetStringUTFChars(env, param, NULL);
    struct stat st;
    int found = stat(path, &st) == 0;
    (*env)->ReleaseStringUTFChars(env, param, path);
    return found;
}

static jint callAvailabilityCheck(JNIEnv *env, jclass cls, jobject context, const char *name) {
    jmethodID check = (*env)->GetStaticMethodID(env, cls, name, "(Landroid/content/Context;)I");
    return (*env)->CallStaticIntMethod(env, cls, check, context);
}

JNIEXPORT jint JNICALL Java_com_netease_insightar_ar_InsightARSession_iarCheckAvailabilityNative(JNIEnv *env, jclass cls, jobject context, jint type) {
    if (type == ENGINE_INSIGHTAR) return callAvailabilityCheck(env, cls, context, "checkInsightAvty");
    if (type == ENGINE_HUAWEI) return callAvailabilityCheck(env, cls, context, "checkHWARAvty");
    return 1; /* Unknown_Error */
}

JNIEXPORT jint JNICALL Java_com_netease_insightar_ar_InsightARSession_iarSupportNative(JNIEnv *env, jclass cls, jobject context) {
    return callAvailabilityCheck(env, cls, context, "checkInsightAvty") == 0 ? 1 : 0;
}

/* Million multiply-adds per second on this thread. */
JNIEXPORT jfloat JNICALL Java_com_netease_insightar_ar_InsightARSession_iarCheckPerformanceNative(JNIEnv *env, jclass cls) {
    struct timespec a, b;
    volatile float acc = 0;
    clock_gettime(CLOCK_MONOTONIC, &a);
    for (int i = 0; i < 1000000; i++) acc = acc * 0.5f + (float) i;
    clock_gettime(CLOCK_MONOTONIC, &b);
    double s = (b.tv_sec - a.tv_sec) + (b.tv_nsec - a.tv_nsec) / 1e9;
    return (jfloat) (s > 0 ? 1.0 / s : 0);
}

JNIEXPORT jint JNICALL Java_com_netease_insightar_ar_InsightARSession_iarGetVersionNative(JNIEnv *env, jclass cls) {
    return ENGINE_VERSION;
}

/* The key server is not here: every key and secret is refused. */
JNIEXPORT void JNICALL Java_com_netease_insightar_ar_InsightARSession_iarRegisterNative(JNIEnv *env, jobject thiz, jstring key, jstring secret) {
    bindSession(env, thiz);
    reportError(env, ERR_APPKEY_SECRET);
}

static jobject callStatic(JNIEnv *env, const char *clsName, const char *sig) {
    jclass cls = (*env)->FindClass(env, clsName);
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getInstance", sig));
}

static void callVoid(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()V"));
}

static void clearFrames(void) {
    pthread_mutex_lock(&lock);
    frameTime = processedTime = textureTime = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_ar_InsightARSession_iarInitNative(JNIEnv *env, jobject thiz, jobject context, jstring param, jboolean autoRotating) {
    bindSession(env, thiz);
    clearFrames();
    lastError = 0;
    if (!configFound(env, param)) {
        reportError(env, ERR_CONFIGFILE_NOT_FOUND);
        return;
    }
    running = 1;
    if (videoBuffer == NULL) {
        jclass cls = (*env)->FindClass(env, "com/netease/insightar/ar/InsightARCameraBuffer");
        videoBuffer = (*env)->NewGlobalRef(env, (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V")));
    }
    /* the back camera at 720p; its opening, frames and errors come back through the callbacks below */
    jobject camera = callStatic(env, "com/netease/insightar/input/CameraInterface", "()Lcom/netease/insightar/input/CameraInterface;");
    CHECK(env);
    jclass camCls = (*env)->GetObjectClass(env, camera);
    (*env)->CallIntMethod(env, camera, (*env)->GetMethodID(env, camCls, "startCamera", "(Landroid/content/Context;IIZ)I"), context, 1280, 720, JNI_FALSE);
    CHECK(env);
    jobject imu = callStatic(env, "com/netease/insightar/input/IMUInterface", "()Lcom/netease/insightar/input/IMUInterface;");
    CHECK(env);
    jclass imuCls = (*env)->GetObjectClass(env, imu);
    (*env)->CallIntMethod(env, imu, (*env)->GetMethodID(env, imuCls, "start", "(Landroid/content/Context;)I"), context);
    CHECK(env);
    /* the tick runs on this thread's looper */
    if (looper == NULL) {
        jclass cls = (*env)->FindClass(env, "com/netease/insightar/ARLooper");
        jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        CHECK(env);
        looper = (*env)->NewGlobalRef(env, obj);
    }
    callVoid(env, looper, "startRepeating");
}

JNIEXPORT void JNICALL Java_com_netease_insightar_ar_InsightARSession_iarResetNative(JNIEnv *env, jobject thiz, jstring param) {
    if (!running) return;
    clearFrames();
    lastError = 0;
    if (!configFound(env, param)) reportError(env, ERR_CONFIGFILE_NOT_FOUND);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_ar_InsightARSession_iarStopNative(JNIEnv *env, jobject thiz) {
    if (!running) return;
    running = 0;
    if (looper != NULL) {
        callVoid(env, looper, "stopRepeating");
        (*env)->DeleteGlobalRef(env, looper);
        looper = NULL;
    }
    jobject camera = callStatic(env, "com/netease/insightar/input/CameraInterface", "()Lcom/netease/insightar/input/CameraInterface;");
    CHECK(env);
    jclass camCls = (*env)->GetObjectClass(env, camera);
    (*env)->CallIntMethod(env, camera, (*env)->GetMethodID(env, camCls, "stopCamera", "()I"));
    CHECK(env);
    jobject imu = callStatic(env, "com/netease/insightar/input/IMUInterface", "()Lcom/netease/insightar/input/IMUInterface;");
    CHECK(env);
    callVoid(env, imu, "stop");
    clearFrames();
}

static void setFloats(JNIEnv *env, jobject obj, const char *name, const float *values, int n) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfloatArray arr = (jfloatArray) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "[F"));
    (*env)->SetFloatArrayRegion(env, arr, 0, n, values);
}

static void setInt(JNIEnv *env, jobject obj, const char *name, int value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void setDouble(JNIEnv *env, jobject obj, const char *name, double value) {
    (*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "D"), value);
}

static jobject getObject(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig));
}

/* Camera parameters from the camera's size and horizontal FOV; a GL projection (column-major,
 * near 0.01 m, far 100 m). Without a licence nothing is tracked: the pose stays at rest. */
JNIEXPORT void JNICALL Java_com_netease_insightar_ar_InsightARSession_iarUpdateOnGLThreadNative(JNIEnv *env, jobject thiz) {
    if (!running || !camOpened || camWidth <= 0 || camHeight <= 0) return;
    jclass cls = (*env)->FindClass(env, "com/netease/insightar/ar/InsightARResult");
    jobject res = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    callVoid(env, res, "reset");
    pthread_mutex_lock(&lock);
    double timestamp = processedTime;
    pthread_mutex_unlock(&lock);
    setInt(env, res, "state", timestamp > 0 ? STATE_NOT_TRACKING : STATE_INIT);
    setInt(env, res, "reason", lastError);
    setDouble(env, res, "timestamp", timestamp);

    jobject param = getObject(env, res, "param", "Lcom/netease/insightar/ar/InsightARCameraParam;");
    double tanX = tan(camFovX * M_PI / 360.0);
    double tanY = tanX * camHeight / camWidth;
    float fov[2] = {camFovX, (float) (atan(tanY) * 360.0 / M_PI)};
    float focal[2] = {(float) (camWidth / 2.0 / tanX), (float) (camWidth / 2.0 / tanX)};
    float n = 0.01f, f = 100.0f;
    float proj[16] = {0};
    proj[0] = (float) (1.0 / tanX);
    proj[5] = (float) (1.0 / tanY);
    proj[10] = -(f + n) / (f - n);
    proj[11] = -1;
    proj[14] = -2 * f * n / (f - n);
    setInt(env, param, "width", camWidth);
    setInt(env, param, "height", camHeight);
    setInt(env, param, "orientation", camRotation);
    setFloats(env, param, "fov", fov, 2);
    setFloats(env, param, "focalLength", focal, 2);
    setFloats(env, param, "projectionMatrix", proj, 16);
    if (videoBuffer != NULL)
        (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, cls, "videoBuffer", "Lcom/netease/insightar/ar/InsightARCameraBuffer;"), videoBuffer);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onARUpdate", "(Lcom/netease/insightar/ar/InsightARResult;)V"), res);
}

/* Copies the frame the looper took in into the Y and UV planes; 0 when a frame was uploaded. */
JNIEXPORT jint JNICALL Java_com_netease_insightar_ar_InsightARSession_iarUpdateVideotextureNative(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int ok = running && frame != NULL && processedTime > 0 && frameLength >= camWidth * camHeight;
    if (ok) {
        int ySize = camWidth * camHeight;
        textures[0] = realloc(textures[0], ySize);
        textures[1] = realloc(textures[1], frameLength - ySize + 1);
        memcpy(textures[0], frame, ySize);
        memcpy(textures[1], frame + ySize, frameLength - ySize);
        textureWidth = camWidth;
        textureHeight = camHeight;
        textureTime = processedTime;
    }
    pthread_mutex_unlock(&lock);
    if (!ok || videoBuffer == NULL) return -1;
    jintArray handles = (jintArray) getObject(env, videoBuffer, "textureHandles", "[I");
    jint names[2] = {1, 2};
    (*env)->SetIntArrayRegion(env, handles, 0, 2, names);
    setInt(env, videoBuffer, "width", textureWidth);
    setInt(env, videoBuffer, "height", textureHeight);
    setInt(env, videoBuffer, "pixelFormat", camFormat);
    setDouble(env, videoBuffer, "timestamp", textureTime);
    return 0;
}

/* No plane is tracked without a licence, so no point is hit. */
JNIEXPORT jobject JNICALL Java_com_netease_insightar_ar_InsightARSession_iarGetLastHitTestNative(JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_netease_insightar_ar_InsightARSession_iarGetCurrentAREngineNative(JNIEnv *env, jobject thiz) {
    return running ? ENGINE_INSIGHTAR : -1;
}

/* Mean luma of the last frame taken in. */
JNIEXPORT jobject JNICALL Java_com_netease_insightar_ar_InsightARSession_getLightEstimateNative(JNIEnv *env, jobject thiz) {
    double sum = 0, timestamp;
    int count = 0;
    pthread_mutex_lock(&lock);
    timestamp = processedTime;
    if (frame != NULL && timestamp > 0)
        for (int i = 0; i < camWidth * camHeight && i < frameLength; i++, count++) sum += frame[i];
    pthread_mutex_unlock(&lock);
    if (count == 0) return NULL;
    jclass cls = (*env)->FindClass(env, "com/netease/insightar/ar/InsightARLightEstimate");
    jobject est = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetFloatField(env, est, (*env)->GetFieldID(env, cls, "ambientIntensity", "F"), (jfloat) (sum / count / 255.0));
    setDouble(env, est, "timestamp", timestamp);
    return est;
}

/* ARLooper: takes in the newest camera frame. */
JNIEXPORT void JNICALL Java_com_netease_insightar_ARLooper_onARLooperUpdate(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (running) processedTime = frameTime;
    pthread_mutex_unlock(&lock);
}

/* CameraInterface */
JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onPictureTakedNative(JNIEnv *env, jobject thiz, jboolean succ, jstring path) {
    pictureOk = succ;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(picturePath, p, sizeof(picturePath) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onCameraOpenedNative(JNIEnv *env, jobject thiz, jfloat fovx, jint width, jint height, jint format, jint rotation) {
    camFovX = fovx;
    camWidth = width;
    camHeight = height;
    camFormat = format;
    camRotation = rotation;
    camOpened = 1;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onCameraChangedNative(JNIEnv *env, jobject thiz, jfloat fovx, jint width, jint height, jint format, jint rotation) {
    Java_com_netease_insightar_input_CameraInterface_onCameraOpenedNative(env, thiz, fovx, width, height, format, rotation);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onCameraErrorNative(JNIEnv *env, jobject thiz, jint err) {
    camOpened = 0;
    reportError(env, err);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onFrameDataNative(JNIEnv *env, jobject thiz, jbyteArray data, jdouble timestamp) {
    jsize n = (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&lock);
    if (n != frameLength) frame = realloc(frame, n);
    frameLength = n;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) frame);
    frameTime = timestamp;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_CameraInterface_onCameraDisconnectedNative(JNIEnv *env, jobject thiz) {
    camOpened = 0;
}

/* IMUInterface */
JNIEXPORT void JNICALL Java_com_netease_insightar_input_IMUInterface_onIMUDataNative(JNIEnv *env, jobject thiz, jint type, jdoubleArray data, jdouble timestamp) {
    if (type < 0 || type > 2) return;
    (*env)->GetDoubleArrayRegion(env, data, 0, 3, imuData[type]);
    imuTime[type] = timestamp;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_IMUInterface_onSensorStartedNative(JNIEnv *env, jobject thiz) {
    imuStarted = 1;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_input_IMUInterface_onSensorErrorNative(JNIEnv *env, jobject thiz, jint err) {
    imuStarted = 0;
    reportError(env, err);
}
