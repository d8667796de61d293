/*
 * Stand-in for the native library SAT_NORLATIA_ETHERNET behind DLLSATEthernet. Each SAT command
 * goes to the simulated SAT (sat.c) in-process, where the real library reaches the SAT over the
 * network.
 */
#include "sat.h"

#define CLASSE(nome) Java_br_com_norlatia_satlib_libethernet_DLLSATEthernet_##nome

char *transportar(JNIEnv *env, jobject dll, const char *pedido)
{
    (void) env;
    (void) dll;
    return sat_responder(pedido);
}

SAT_COMANDOS
