/*
 * The SDK's native DES encoder behind AlriTraUtil.desEncode: the string's UTF-8 bytes,
 * DES-encrypted in ECB mode with PKCS5 padding under the key below, with OpenSSL's libcrypto.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/des.h>

static const unsigned char DES_KEY[8] = { 'A', 'l', 'r', 'i', 'T', 'r', 'a', '8' };

JNIEXPORT jbyteArray JNICALL
Java_com_alritra_gamesdk_util_AlriTraUtil_desEncode(JNIEnv *env, jclass clazz, jstring item)
{
	jclass stringClass = (*env)->GetObjectClass(env, item);
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray plain = (*env)->CallObjectMethod(env, item, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jsize length = (*env)->GetArrayLength(env, plain);
	jsize padded = length + 8 - length % 8;
	unsigned char *data = malloc(padded);
	(*env)->GetByteArrayRegion(env, plain, 0, length, (jbyte *) data);
	memset(data + length, padded - length, padded - length);

	DES_cblock key;
	DES_key_schedule schedule;
	memcpy(key, DES_KEY, sizeof(key));
	DES_set_key_unchecked(&key, &schedule);
	for (jsize i = 0; i < padded; i += 8) {
		DES_ecb_encrypt((const_DES_cblock *) (data + i), (DES_cblock *) (data + i), &schedule, DES_ENCRYPT);
	}

	jbyteArray result = (*env)->NewByteArray(env, padded);
	(*env)->SetByteArrayRegion(env, result, 0, padded, (jbyte *) data);
	free(data);
	return result;
}
