/*
 * Stand-in for the SAT native drivers (SAT_NORLATIA_SERIAL, SAT_NORLATIA_ETHERNET) and for the SAT
 * they talk to. sat.c is a simulated SAT: sat_responder() answers one command line
 * "Comando|sessao|arg|...|arg" with the reply line "sessao|EEEEE|mensagem|cod|mensagemSEFAZ|...".
 * sat_comando() builds that command line from a JNI call and hands it to transportar(), which each
 * library defines: the Ethernet one answers in-process, the serial one goes through DLLSATSERIAL's
 * writeserial/readserial.
 */
#ifndef SAT_H
#define SAT_H

#include <jni.h>

char *sat_responder(const char *pedido);
char *transportar(JNIEnv *env, jobject dll, const char *pedido);
jstring sat_comando(JNIEnv *env, jobject dll, const char *nome, jint sessao, const char *tipos, ...);

/* The SAT commands as the Java classes declare them; CLASSE(nome) gives the JNI name. */
#define SAT_COMANDOS \
JNIEXPORT jstring JNICALL CLASSE(AtivarSAT)(JNIEnv *e, jobject o, jint s, jint sub, jstring cod, jstring cnpj, jint uf) \
{ return sat_comando(e, o, "AtivarSAT", s, "iSSi", sub, cod, cnpj, uf); } \
JNIEXPORT jstring JNICALL CLASSE(ComunicarCertificadoICPBRASIL)(JNIEnv *e, jobject o, jint s, jstring cod, jstring cert) \
{ return sat_comando(e, o, "ComunicarCertificadoICPBRASIL", s, "SS", cod, cert); } \
JNIEXPORT jstring JNICALL CLASSE(CancelarUltimaVenda)(JNIEnv *e, jobject o, jint s, jstring cod, jstring chave, jstring dados) \
{ return sat_comando(e, o, "CancelarUltimaVenda", s, "SSS", cod, chave, dados); } \
JNIEXPORT jstring JNICALL CLASSE(ConsultarNumeroSessao)(JNIEnv *e, jobject o, jint s, jstring cod, jint consulta) \
{ return sat_comando(e, o, "ConsultarNumeroSessao", s, "Si", cod, consulta); } \
JNIEXPORT jstring JNICALL CLASSE(ConsultarUltimaSessaoFiscal)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "ConsultarUltimaSessaoFiscal", s, "S", cod); } \
JNIEXPORT jstring JNICALL CLASSE(ConfigurarInterfaceDeRede)(JNIEnv *e, jobject o, jint s, jstring cod, jstring xml) \
{ return sat_comando(e, o, "ConfigurarInterfaceDeRede", s, "SS", cod, xml); } \
JNIEXPORT jstring JNICALL CLASSE(AssociarAssinatura)(JNIEnv *e, jobject o, jint s, jstring cod, jstring cnpj, jstring ass) \
{ return sat_comando(e, o, "AssociarAssinatura", s, "SSS", cod, cnpj, ass); } \
JNIEXPORT jstring JNICALL CLASSE(AtualizarSoftwareSAT)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "AtualizarSoftwareSAT", s, "S", cod); } \
JNIEXPORT jstring JNICALL CLASSE(ExtrairLogs)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "ExtrairLogs", s, "S", cod); } \
JNIEXPORT jstring JNICALL CLASSE(BloquearSAT)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "BloquearSAT", s, "S", cod); } \
JNIEXPORT jstring JNICALL CLASSE(DesbloquearSAT)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "DesbloquearSAT", s, "S", cod); } \
JNIEXPORT jstring JNICALL CLASSE(TrocarCodigoDeAtivacao)(JNIEnv *e, jobject o, jint s, jstring cod, jint op, jstring novo, jstring conf) \
{ return sat_comando(e, o, "TrocarCodigoDeAtivacao", s, "SiSS", cod, op, novo, conf); } \
JNIEXPORT jstring JNICALL CLASSE(EnviarDadosVenda)(JNIEnv *e, jobject o, jint s, jstring cod, jstring dados) \
{ return sat_comando(e, o, "EnviarDadosVenda", s, "SS", cod, dados); } \
JNIEXPORT jstring JNICALL CLASSE(ConsultarSAT)(JNIEnv *e, jobject o, jint s) \
{ return sat_comando(e, o, "ConsultarSAT", s, ""); } \
JNIEXPORT jstring JNICALL CLASSE(TesteFimAFim)(JNIEnv *e, jobject o, jint s, jstring cod, jstring dados) \
{ return sat_comando(e, o, "TesteFimAFim", s, "SS", cod, dados); } \
JNIEXPORT jstring JNICALL CLASSE(ConsultarStatusOperacional)(JNIEnv *e, jobject o, jint s, jstring cod) \
{ return sat_comando(e, o, "ConsultarStatusOperacional", s, "S", cod); }

#endif
