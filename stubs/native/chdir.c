/* ONTAP stand-in: the one system call the Java bodies can't make (ontap.natives.VirtualMachine.chdir). */
#include <errno.h>
#include <jni.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_ontap_natives_VirtualMachine_chdir(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int r = chdir(p) == 0 ? 0 : errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}
