/* Stand-in for the native library aplayer_android_1.2.2.318, written from its caller com.veltato.XLMutilSegmentMuxer:
   only the muxer's JNI methods. _start joins the segment files into the output by concatenation (as MPEG-TS
   segments join) on the calling thread, posting progress (0x801, percent) and completion (0x802, 1 done / 0 failed
   or cancelled) through postEventFromNative; _cancel, from another thread, stops it. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    int count;
    char **segments;
    char *out;
    volatile int cancelled;
} Muxer;

static jclass muxerClass;
static jfieldID contextField;
static jmethodID postEvent;

static Muxer *get(JNIEnv *env, jobject thiz) {
    return (Muxer *) (intptr_t) (*env)->GetLongField(env, thiz, contextField);
}

static char *copy(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT void JNICALL Java_com_veltato_XLMutilSegmentMuxer__1init(JNIEnv *env, jclass clazz) {
    muxerClass = (*env)->NewGlobalRef(env, clazz);
    contextField = (*env)->GetFieldID(env, clazz, "mNativeContext", "J");
    postEvent = (*env)->GetStaticMethodID(env, clazz, "postEventFromNative", "(Ljava/lang/Object;III)V");
}

JNIEXPORT void JNICALL Java_com_veltato_XLMutilSegmentMuxer__1setup(JNIEnv *env, jobject thiz, jobject list, jstring out) {
    jclass listClass = (*env)->GetObjectClass(env, list);
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID at = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    Muxer *m = calloc(1, sizeof(Muxer));
    m->count = (*env)->CallIntMethod(env, list, size);
    m->segments = calloc(m->count, sizeof(char *));
    for (int i = 0; i < m->count; i++) {
        jstring s = (*env)->CallObjectMethod(env, list, at, i);
        m->segments[i] = copy(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    m->out = copy(env, out);
    (*env)->SetLongField(env, thiz, contextField, (jlong) (intptr_t) m);
}

JNIEXPORT jint JNICALL Java_com_veltato_XLMutilSegmentMuxer__1start(JNIEnv *env, jobject thiz) {
    Muxer *m = get(env, thiz);
    long long total = 0, done = 0;
    struct stat st;
    for (int i = 0; i < m->count; i++) {
        if (stat(m->segments[i], &st) == 0) total += st.st_size;
    }
    FILE *out = fopen(m->out, "wb");
    int ok = out != NULL, last = -1;
    char buf[65536];
    for (int i = 0; ok && i < m->count; i++) {
        FILE *in = fopen(m->segments[i], "rb");
        ok = in != NULL;
        size_t n;
        while (ok && !m->cancelled && (n = fread(buf, 1, sizeof buf, in)) > 0) {
            ok = fwrite(buf, 1, n, out) == n;
            done += n;
            int percent = total > 0 ? (int) (done * 100 / total) : 100;
            if (percent != last) {
                last = percent;
                (*env)->CallStaticVoidMethod(env, muxerClass, postEvent, thiz, 0x0801, percent, percent);
            }
        }
        if (in) fclose(in);
    }
    if (out && fclose(out) != 0) ok = 0;
    ok = ok && !m->cancelled;
    (*env)->CallStaticVoidMethod(env, muxerClass, postEvent, thiz, 0x0802, ok, ok);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_veltato_XLMutilSegmentMuxer__1cancel(JNIEnv *env, jobject thiz) {
    Muxer *m = get(env, thiz);
    if (m) m->cancelled = 1;
}

JNIEXPORT void JNICALL Java_com_veltato_XLMutilSegmentMuxer__1release(JNIEnv *env, jobject thiz) {
    Muxer *m = get(env, thiz);
    if (!m) return;
    for (int i = 0; i < m->count; i++) free(m->segments[i]);
    free(m->segments);
    free(m->out);
    free(m);
    (*env)->SetLongField(env, thiz, contextField, 0);
}
