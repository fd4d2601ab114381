/*
 * Stand-in for the live SDK's native TCP library csimpletcp (not part of this project): it does the
 * socket work for com.netease.cc.common.tcp.TCPNativeInterface.
 *
 * Wire format, both ways: a frame is a big-endian u32 length, then that many payload bytes (a
 * marshalled MessageHeader). The server's first frame is the key message 6144/105 in plain text;
 * once Java has set the RC4 key, every payload is RC4-encrypted, each frame with a fresh cipher
 * state from the key.
 *
 * A reader thread calls back handleRc4KeyMessage (until the key is set), handleMessage and
 * onStatusChange(status, 0, 0) with 0 connected (reported once the key is set), 1 disconnected,
 * 2 failed, 3 timed out.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define STATUS_OK 0
#define STATUS_DISCONNECTED 1
#define STATUS_FAIL 2
#define STATUS_TIMEOUT 3

static JavaVM *vm;
static jobject peer;               /* the TCPNativeInterface, global ref */
static int sock = -1;
static volatile int connected;     /* socket open and key set */
static unsigned char key[256];
static int key_len;                /* 0 until setRc4Key */
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;
static char host[256];
static int host_port;
static volatile int generation;    /* counts connect calls; a reader of an older one stays quiet */

static void rc4(unsigned char *data, int len) {
    unsigned char s[256];
    int i, j = 0, k;
    for (i = 0; i < 256; i++) s[i] = (unsigned char) i;
    for (i = 0; i < 256; i++) {
        unsigned char t;
        j = (j + s[i] + key[i % key_len]) & 255;
        t = s[i]; s[i] = s[j]; s[j] = t;
    }
    i = j = 0;
    for (k = 0; k < len; k++) {
        unsigned char t;
        i = (i + 1) & 255;
        j = (j + s[i]) & 255;
        t = s[i]; s[i] = s[j]; s[j] = t;
        data[k] ^= s[(s[i] + s[j]) & 255];
    }
}

static int read_fully(int fd, unsigned char *buf, int len) {
    int got = 0;
    while (got < len) {
        ssize_t n = recv(fd, buf + got, len - got, 0);
        if (n <= 0) return -1;
        got += (int) n;
    }
    return 0;
}

static void status(JNIEnv *env, int code) {
    jclass cls = (*env)->GetObjectClass(env, peer);
    jmethodID m = (*env)->GetMethodID(env, cls, "onStatusChange", "(III)V");
    (*env)->CallVoidMethod(env, peer, m, code, 0, 0);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static jboolean deliver(JNIEnv *env, const char *name, const char *sig, unsigned char *data, int len) {
    jclass cls = (*env)->GetObjectClass(env, peer);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    jbyteArray array = (*env)->NewByteArray(env, len);
    jboolean result = JNI_FALSE;
    (*env)->SetByteArrayRegion(env, array, 0, len, (jbyte *) data);
    if (sig[strlen(sig) - 1] == 'Z') {
        result = (*env)->CallBooleanMethod(env, peer, m, array, len);
    } else {
        (*env)->CallVoidMethod(env, peer, m, array, len);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, array);
    return result;
}

static void *reader(void *arg) {
    JNIEnv *env;
    int fd = -1, code = STATUS_FAIL, gen = (int) (long) arg;
    struct addrinfo hints, *res = NULL;
    char port_text[16];
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);

    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port_text, sizeof port_text, "%d", host_port);
    if (getaddrinfo(host, port_text, &hints, &res) == 0) {
        struct timeval timeout = {10, 0};
        fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
        if (connect(fd, res->ai_addr, res->ai_addrlen) == 0) {
            code = STATUS_OK;
        } else {
            code = (errno == EINPROGRESS || errno == ETIMEDOUT || errno == EAGAIN) ? STATUS_TIMEOUT : STATUS_FAIL;
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    if (gen == generation) {
        sock = fd;
    } else if (fd >= 0) {
        close(fd); /* a newer connect took over */
        fd = -1;
    }
    if (code != STATUS_OK && gen == generation) status(env, code);

    while (fd >= 0) {
        unsigned char head[4], *data;
        int len;
        if (read_fully(fd, head, 4) != 0) break;
        len = (head[0] << 24) | (head[1] << 16) | (head[2] << 8) | head[3];
        if (len < 0 || len > (16 << 20)) break;
        data = malloc(len > 0 ? len : 1);
        if (read_fully(fd, data, len) != 0 || gen != generation) { free(data); break; }
        if (key_len == 0) {
            if (!deliver(env, "handleRc4KeyMessage", "([BI)Z", data, len)) {
                deliver(env, "handleMessage", "([BI)V", data, len);
            } else if (key_len > 0) {
                status(env, STATUS_OK);
            }
        } else {
            rc4(data, len);
            deliver(env, "handleMessage", "([BI)V", data, len);
        }
        free(data);
    }
    if (fd >= 0) {
        int was_open = gen == generation && sock == fd;
        if (was_open) {
            connected = 0;
            sock = -1;
            close(fd);
        }
        if (gen == generation) status(env, STATUS_DISCONNECTED);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_connect(JNIEnv *env, jobject self, jstring ip, jint port, jint version) {
    pthread_t thread;
    const char *text = (*env)->GetStringUTFChars(env, ip, NULL);
    (*env)->GetJavaVM(env, &vm);
    if (peer != NULL) (*env)->DeleteGlobalRef(env, peer);
    peer = (*env)->NewGlobalRef(env, self);
    strncpy(host, text, sizeof host - 1);
    host[sizeof host - 1] = 0;
    host_port = port;
    (*env)->ReleaseStringUTFChars(env, ip, text);
    key_len = 0;
    connected = 0;
    generation++;
    if (sock >= 0) { /* the earlier connection is replaced */
        shutdown(sock, SHUT_RDWR);
        close(sock);
        sock = -1;
    }
    pthread_create(&thread, NULL, reader, (void *) (long) generation);
    pthread_detach(thread);
}

JNIEXPORT jboolean JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_isConnected(JNIEnv *env, jobject self) {
    return connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_send(JNIEnv *env, jobject self, jbyteArray data, jint length) {
    unsigned char *frame;
    if (sock < 0) return;
    frame = malloc(length + 4);
    frame[0] = (unsigned char) (length >> 24);
    frame[1] = (unsigned char) (length >> 16);
    frame[2] = (unsigned char) (length >> 8);
    frame[3] = (unsigned char) length;
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) frame + 4);
    if (key_len > 0) rc4(frame + 4, length);
    pthread_mutex_lock(&send_lock);
    send(sock, frame, length + 4, MSG_NOSIGNAL);
    pthread_mutex_unlock(&send_lock);
    free(frame);
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_disconnect(JNIEnv *env, jobject self) {
    int fd = sock;
    if (peer != NULL && !(*env)->IsSameObject(env, self, peer)) return; /* an older client's late call */
    connected = 0;
    if (fd >= 0) {
        sock = -1;
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
}

JNIEXPORT void JNICALL Java_com_netease_cc_common_tcp_TCPNativeInterface_setRc4Key(JNIEnv *env, jobject self, jbyteArray jsonKey, jint length) {
    if (length <= 0) return;
    if (length > (jint) sizeof key) length = sizeof key;
    (*env)->GetByteArrayRegion(env, jsonKey, 0, length, (jbyte *) key);
    key_len = length;
    connected = sock >= 0;
}
