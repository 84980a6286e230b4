/*
 * libupgrademcu: the native half of com.garsazo.lib.upgrade.UpGradeMcuHandler.
 * decryptBin decrypts the firmware image the pen is sent: DES in CBC mode with the given
 * 8-byte key and IV, over desdataLen bytes, no padding removed.
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <string.h>
#include <openssl/des.h>

JNIEXPORT jbyteArray JNICALL
Java_com_garsazo_lib_upgrade_UpGradeMcuHandler_decryptBin(JNIEnv *env, jobject self, jbyteArray desdata,
                                                           jbyteArray desIv, jbyteArray desKey, jint desdataLen)
{
    DES_cblock key, iv;
    DES_key_schedule schedule;
    jbyteArray result;
    jbyte *in, *out;

    if (desdata == NULL || desIv == NULL || desKey == NULL || desdataLen < 0
            || (*env)->GetArrayLength(env, desdata) < desdataLen
            || (*env)->GetArrayLength(env, desIv) < 8 || (*env)->GetArrayLength(env, desKey) < 8) {
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, desKey, 0, 8, (jbyte *) key);
    (*env)->GetByteArrayRegion(env, desIv, 0, 8, (jbyte *) iv);
    /* the key table holds weak keys (all zeros), so the key is not checked */
    DES_set_key_unchecked(&key, &schedule);

    result = (*env)->NewByteArray(env, desdataLen);
    if (result == NULL) {
        return NULL;
    }
    in = (*env)->GetByteArrayElements(env, desdata, NULL);
    out = (*env)->GetByteArrayElements(env, result, NULL);
    /* a trailing part shorter than a block is read as if zero-padded and written cut back */
    DES_ncbc_encrypt((const unsigned char *) in, (unsigned char *) out, desdataLen, &schedule, &iv, DES_DECRYPT);
    (*env)->ReleaseByteArrayElements(env, desdata, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, result, out, 0);
    memset(&schedule, 0, sizeof schedule);
    return result;
}
