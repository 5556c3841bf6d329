/* ONTAP stand-in: the system calls the Java bodies can't make (ontap.natives.VirtualMachine.chdir,
 * ontap.natives.Login.crypt, ontap.natives.waflFile.mknod). */
#include <crypt.h>
#include <errno.h>
#include <jni.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/sysmacros.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_ontap_natives_VirtualMachine_chdir(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int r = chdir(p) == 0 ? 0 : errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/* crypt(3) of plaintext with the salt (and method) of hash; true if it gives hash. */
JNIEXPORT jboolean JNICALL Java_ontap_natives_Login_crypt3(JNIEnv *env, jclass c, jstring plaintext, jstring hash) {
    struct crypt_data data;
    const char *p = (*env)->GetStringUTFChars(env, plaintext, NULL);
    const char *h = (*env)->GetStringUTFChars(env, hash, NULL);
    memset(&data, 0, sizeof data);
    const char *r = crypt_r(p, h, &data);
    jboolean ok = r != NULL && r[0] != '*' && strcmp(r, h) == 0;
    (*env)->ReleaseStringUTFChars(env, plaintext, p);
    (*env)->ReleaseStringUTFChars(env, hash, h);
    return ok;
}

/* mknod(2) of a special file (ontap.natives.waflFile.mknod0): 0 or the errno. */
JNIEXPORT jint JNICALL Java_ontap_natives_waflFile_mknod(JNIEnv *env, jclass c, jstring path, jint mode, jint major, jint minor) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int r = mknod(p, mode, makedev(major, minor)) == 0 ? 0 : errno;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}
