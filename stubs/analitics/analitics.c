/*
 * Stand-in for the launcher's native library "analitics", whose source is not part of this
 * project. It gives SplashActivity.unzip_G() a body so that the library loads and the call
 * returns; it unpacks nothing and returns an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_ru_gardaro_flamelauncher_activity_SplashActivity_unzip_1G(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
