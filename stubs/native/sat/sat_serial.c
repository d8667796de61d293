/*
 * Stand-in for the native library SAT_NORLATIA_SERIAL behind DLLSATSERIAL. Each SAT command goes
 * out as a frame (six ASCII digits of length, then the command line) through
 * DLLSATSERIAL.writeserial, and the reply frame comes back through readserial. With the port not
 * open, or the exchange broken, it calls avisarErroComunicacao and the command returns "".
 * The far end of the USB cable, the simulated SAT (sat.c), answers through SatUsbDevice.responder
 * (stubs/java/br/com/norlatia/satlib/device/SatUsbDevice.java).
 */
#include "sat.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CLASSE(nome) Java_br_com_norlatia_satlib_libserial_DLLSATSERIAL_##nome

static jmethodID m_open, m_write, m_read, m_erro;

JNIEXPORT void JNICALL CLASSE(libInitAndroid)(JNIEnv *env, jobject dll)
{
    jclass c = (*env)->GetObjectClass(env, dll);
    m_open = (*env)->GetMethodID(env, c, "openserial", "()I");
    m_write = (*env)->GetMethodID(env, c, "writeserial", "([B)I");
    m_read = (*env)->GetMethodID(env, c, "readserial", "([BI)I");
    m_erro = (*env)->GetMethodID(env, c, "avisarErroComunicacao", "()I");
}

/* Reads n bytes into dst; three reads in a row that bring nothing end it with -1. */
static int ler(JNIEnv *env, jobject dll, char *dst, int n)
{
    for (int lidos = 0, vazias = 0; lidos < n;) {
        jbyteArray b = (*env)->NewByteArray(env, n - lidos);
        jint k = (*env)->CallIntMethod(env, dll, m_read, b, n - lidos);
        if (!(*env)->ExceptionCheck(env) && k > 0) {
            (*env)->GetByteArrayRegion(env, b, 0, k, (jbyte *) dst + lidos);
            lidos += k;
            vazias = 0;
        } else if ((*env)->ExceptionCheck(env) || ++vazias == 3) {
            return -1;
        }
        (*env)->DeleteLocalRef(env, b);
    }
    return 0;
}

char *transportar(JNIEnv *env, jobject dll, const char *pedido)
{
    int n = (int) strlen(pedido), m;
    char cab[7], *quadro = malloc(n + 7), *resposta = NULL;
    snprintf(quadro, n + 7, "%06d%s", n, pedido);
    if ((*env)->CallIntMethod(env, dll, m_open) == 1 && !(*env)->ExceptionCheck(env)) {
        jbyteArray b = (*env)->NewByteArray(env, n + 6);
        (*env)->SetByteArrayRegion(env, b, 0, n + 6, (jbyte *) quadro);
        jint w = (*env)->CallIntMethod(env, dll, m_write, b);
        if (!(*env)->ExceptionCheck(env) && w == n + 6 && ler(env, dll, cab, 6) == 0) {
            cab[6] = 0;
            m = atoi(cab);
            resposta = malloc(m + 1);
            if (ler(env, dll, resposta, m) == 0) {
                resposta[m] = 0;
            } else {
                free(resposta);
                resposta = NULL;
            }
        }
    }
    free(quadro);
    if (!resposta && !(*env)->ExceptionCheck(env))
        (*env)->CallIntMethod(env, dll, m_erro);
    return resposta;
}

SAT_COMANDOS

JNIEXPORT jbyteArray JNICALL Java_br_com_norlatia_satlib_device_SatUsbDevice_responder(JNIEnv *env, jclass c, jbyteArray pedido)
{
    jsize n = (*env)->GetArrayLength(env, pedido);
    char *p = malloc(n + 1), *r;
    (void) c;
    (*env)->GetByteArrayRegion(env, pedido, 0, n, (jbyte *) p);
    p[n] = 0;
    r = sat_responder(p);
    free(p);
    n = (jsize) strlen(r);
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (jbyte *) r);
    free(r);
    return b;
}
