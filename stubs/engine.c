/*
 * Stand-in for the native game engine (libgame). It holds the JNI functions of the Utils natives
 * that the Java side calls; each one only tells what it was given, through android.util.Log.i
 * under the tag "engine".
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, text));
}

/* Logs name followed by its count strings. */
static void sayStrings(JNIEnv *env, const char *name, int count, jstring a, jstring b, jstring c) {
    char text[1024];
    int n = snprintf(text, sizeof text, "%s", name);
    jstring args[] = {a, b, c};
    for (int k = 0; k < count; k++) {
        const char *s = args[k] == NULL ? NULL : (*env)->GetStringUTFChars(env, args[k], NULL);
        n += snprintf(text + n, sizeof text - n, " %s", s == NULL ? "(null)" : s);
        if (s != NULL) (*env)->ReleaseStringUTFChars(env, args[k], s);
    }
    say(env, text);
}

static void sayInts(JNIEnv *env, const char *format, int a, int b) {
    char text[256];
    snprintf(text, sizeof text, format, a, b);
    say(env, text);
}

#define UTILS(name) JNIEXPORT void JNICALL Java_com_briverio_game_natives_Utils_##name

UTILS(SetDeviceLanguage)(JNIEnv *env, jclass c, jstring locale) { sayStrings(env, "SetDeviceLanguage", 1, locale, NULL, NULL); }
UTILS(SetDeviceInfo)(JNIEnv *env, jclass c, jstring brand, jstring model, jstring os) { sayStrings(env, "SetDeviceInfo", 3, brand, model, os); }
UTILS(SetDUID)(JNIEnv *env, jclass c, jstring id) { sayStrings(env, "SetDUID", 1, id, NULL, NULL); }
UTILS(SendPlayerAlias)(JNIEnv *env, jclass c, jstring alias) { sayStrings(env, "SendPlayerAlias", 1, alias, NULL, NULL); }
UTILS(InitAll)(JNIEnv *env, jclass c) { say(env, "InitAll"); }
UTILS(DestroyAll)(JNIEnv *env, jclass c) { say(env, "DestroyAll"); }
UTILS(SetResolution)(JNIEnv *env, jclass c, jint w, jint h) { sayInts(env, "SetResolution %d %d", w, h); }
UTILS(GoogleAuthStopped)(JNIEnv *env, jclass c, jboolean withoutPopup) { sayInts(env, "GoogleAuthStopped %d", withoutPopup, 0); }
UTILS(PurchasesRestored)(JNIEnv *env, jclass c, jint code) { sayInts(env, "PurchasesRestored %d", code, 0); }
UTILS(AdResponse)(JNIEnv *env, jclass c, jint id) { sayInts(env, "AdResponse %d", id, 0); }

UTILS(PurchaseResponse)(JNIEnv *env, jclass c, jint current, jstring id, jint code, jint iap) {
    char text[64];
    snprintf(text, sizeof text, "PurchaseResponse %d %d %d", current, code, iap);
    sayStrings(env, text, 1, id, NULL, NULL);
}
