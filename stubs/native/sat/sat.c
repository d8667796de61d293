/*
 * Stand-in for the SAT fiscal device that the native drivers SAT_NORLATIA_SERIAL and
 * SAT_NORLATIA_ETHERNET talk to: a simulated SAT that answers each command from its arguments and
 * keeps what a SAT keeps (activation code, lock state, last sale, the reply of every session, a
 * log). Codes are the command's group times 1000 plus the result (04000 activated, 06000 sale
 * issued, x001 wrong activation code, x002 not activated yet). Built into both libraries.
 */
#include "sat.h"

#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NSERIE "900000001"
#define NSESSOES 64

typedef struct { char *p; size_t n, cap; } Texto;

static pthread_mutex_t trava = PTHREAD_MUTEX_INITIALIZER;
static char codigo[64];      /* activation code, empty until AtivarSAT */
static char cnpj[16];
static int uf, bloqueado, ncfe, sessao_fiscal;
static char chave[64];       /* key of the last sale, empty once cancelled */
static long long valor;      /* its total in cents */
static char dh_cfe[16];
static Texto log_sat;
static struct { int sessao; char *resposta; } sessoes[NSESSOES];
static int proxima;

static const struct { const char *nome; int grupo, nargs, codigo; } comandos[] = {
    {"AtivarSAT", 4, 4, -1}, {"ComunicarCertificadoICPBRASIL", 5, 2, 0},
    {"EnviarDadosVenda", 6, 2, 0}, {"CancelarUltimaVenda", 7, 3, 0}, {"ConsultarSAT", 8, 0, -1},
    {"TesteFimAFim", 9, 2, 0}, {"ConsultarStatusOperacional", 10, 1, 0},
    {"ConsultarNumeroSessao", 11, 2, 0}, {"ConfigurarInterfaceDeRede", 12, 2, 0},
    {"AssociarAssinatura", 13, 3, 0}, {"AtualizarSoftwareSAT", 14, 1, 0}, {"ExtrairLogs", 15, 1, 0},
    {"BloquearSAT", 16, 1, 0}, {"DesbloquearSAT", 17, 1, 0}, {"TrocarCodigoDeAtivacao", 18, 4, 0},
    {"ConsultarUltimaSessaoFiscal", 19, 1, 0},
};

static void add(Texto *t, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int k = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (t->n + k + 1 > t->cap) {
        t->cap = (t->n + k + 1) * 2;
        t->p = realloc(t->p, t->cap);
    }
    va_start(ap, fmt);
    vsnprintf(t->p + t->n, k + 1, fmt, ap);
    va_end(ap);
    t->n += k;
}

static char *base64(const char *s)
{
    static const char tab[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(s);
    char *r = malloc(4 * ((n + 2) / 3) + 1), *o = r;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) s[i] << 16 | (i + 1 < n ? (unsigned char) s[i + 1] << 8 : 0)
                | (i + 2 < n ? (unsigned char) s[i + 2] : 0);
        *o++ = tab[v >> 18 & 63];
        *o++ = tab[v >> 12 & 63];
        *o++ = i + 1 < n ? tab[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? tab[v & 63] : '=';
    }
    *o = 0;
    return r;
}

/* Decimal with a point whatever the C locale. */
static double numero(const char *s)
{
    double v = 0, f = 1;
    while (*s == ' ')
        s++;
    for (; *s >= '0' && *s <= '9'; s++)
        v = v * 10 + (*s - '0');
    if (*s == '.')
        for (s++; *s >= '0' && *s <= '9'; s++)
            v += (*s - '0') * (f /= 10);
    return v;
}

/* Sale total in cents: the sum of quantity times unit price over the items. */
static long long total(const char *d)
{
    double t = 0;
    const char *q, *v;
    while ((q = strstr(d, "<qCom>")) && (v = strstr(q, "<vUnCom>"))) {
        t += numero(q + 6) * numero(v + 8);
        d = v + 8;
    }
    return llround(t * 100);
}

static const char *achar(int sessao)
{
    for (int i = 1; i <= NSESSOES; i++) {
        int k = (proxima - i + NSESSOES) % NSESSOES;
        if (sessoes[k].resposta && sessoes[k].sessao == sessao)
            return sessoes[k].resposta;
    }
    return NULL;
}

/* Issues a CF-e (a sale, or the cancelling of one) and adds its reply fields. */
static void emitir(Texto *r, int s, int cod, const char *msg, long long cents, const char *agora)
{
    char xml[512], vcfe[32];
    ncfe++;
    snprintf(chave, sizeof chave, "CFe%02d%.4s%s59%s%06d%06d", uf, agora + 2, cnpj, NSERIE, ncfe, s % 1000000);
    int soma = 0, peso = 2;
    for (int i = (int) strlen(chave) - 1; i >= 3; i--, peso = peso == 9 ? 2 : peso + 1)
        soma += (chave[i] - '0') * peso;
    size_t n = strlen(chave);
    chave[n] = (char) ('0' + (11 - soma % 11 >= 10 ? 0 : 11 - soma % 11));
    chave[n + 1] = 0;
    snprintf(vcfe, sizeof vcfe, "%lld.%02lld", cents / 100, cents % 100);
    snprintf(xml, sizeof xml, "<CFe><infCFe Id=\"%s\"><ide><nserieSAT>%s</nserieSAT><nCFe>%06d</nCFe>"
             "<dEmi>%.8s</dEmi><hEmi>%s</hEmi></ide><emit><CNPJ>%s</CNPJ></emit><total><vCFe>%s</vCFe>"
             "</total></infCFe></CFe>", chave, NSERIE, ncfe, agora, agora + 8, cnpj, vcfe);
    char *arquivo = base64(xml), *qr = base64(chave);
    add(r, "%d|%05d|0000|%s|||%s|%s|%s|%s||%s", s, cod, msg, arquivo, agora, chave, vcfe, qr);
    free(arquivo);
    free(qr);
    strcpy(dh_cfe, agora);
    valor = cents;
    sessao_fiscal = s;
}

static void responder(Texto *r, int c, int s, char **a, const char *agora)
{
    int g = comandos[c].grupo * 1000;
    const char *anterior;
    char *b64;
    if (comandos[c].codigo >= 0 && !codigo[0]) {
        add(r, "%d|%05d|SAT ainda não ativado||", s, g + 2);
        return;
    }
    if (comandos[c].codigo >= 0 && strcmp(a[comandos[c].codigo], codigo) != 0) {
        add(r, "%d|%05d|Código de ativação inválido||", s, g + 1);
        return;
    }
    switch (comandos[c].grupo) {
    case 4:
        if (codigo[0])
            add(r, "%d|04003|SAT já ativado||", s);
        else if (strlen(a[2]) != 14 || strspn(a[2], "0123456789") != 14)
            add(r, "%d|04002|SEFAZ não reconhece este SAT (CNPJ inválido)||", s);
        else if (strlen(a[1]) < 8 || strlen(a[1]) >= sizeof codigo)
            add(r, "%d|04001|Código de ativação inválido||", s);
        else {
            char csr[128];
            strcpy(codigo, a[1]);
            strcpy(cnpj, a[2]);
            uf = atoi(a[3]);
            snprintf(csr, sizeof csr, "CSR tipo=%d CN=%s ST=%d SN=%s", atoi(a[0]), cnpj, uf, NSERIE);
            b64 = base64(csr);
            add(r, "%d|04000|Ativado corretamente|||%s", s, b64);
            free(b64);
        }
        break;
    case 5:
        add(r, "%d|05000|Certificado transmitido com sucesso||", s);
        break;
    case 6:
        if (bloqueado)
            add(r, "%d|06003|SAT bloqueado pelo contribuinte||", s);
        else if (!strstr(a[1], "<CFe"))
            add(r, "%d|06010|Erro de validação do conteúdo||", s);
        else
            emitir(r, s, 6000, "Emitido com sucesso + conteúdo notas.", total(a[1]), agora);
        break;
    case 7:
        if (!chave[0] || strcmp(a[1], chave) != 0)
            add(r, "%d|07007|Chave de acesso não é a da última venda||", s);
        else {
            emitir(r, s, 7000, "Cupom cancelado com sucesso + conteúdo CF-e-SAT cancelado.", valor, agora);
            chave[0] = 0;
        }
        break;
    case 8:
        add(r, "%d|08000|SAT em operação||", s);
        break;
    case 9:
        if (!strstr(a[1], "<CFe"))
            add(r, "%d|09010|Erro de validação do conteúdo||", s);
        else {
            b64 = base64(a[1]);
            add(r, "%d|09000|Emitido com sucesso|||%s|%s|000000|", s, b64, agora);
            free(b64);
        }
        break;
    case 10:
        add(r, "%d|10000|Resposta com Sucesso.|||%s|DHCP|||||||CONECTADO|ALTO|1 GB|%zu Bytes|%s|01.00.00|0.07|%s|||%s|%s|||%d",
            s, NSERIE, log_sat.n, agora, chave, dh_cfe, agora, bloqueado);
        break;
    case 11:
        anterior = achar(atoi(a[1]));
        if (anterior)
            add(r, "%s", anterior);
        else
            add(r, "%d|11003|Sessão não existe||", s);
        break;
    case 12:
        add(r, "%d|12000|Rede Configurada com Sucesso||", s);
        break;
    case 13:
        if (strlen(a[1]) != 28 || strcmp(a[1] + 14, cnpj) != 0)
            add(r, "%d|13003|CNPJ do contribuinte não confere||", s);
        else
            add(r, "%d|13000|Assinatura do AC Registrada||", s);
        break;
    case 14:
        add(r, "%d|14000|Software Atualizado com Sucesso||", s);
        break;
    case 15:
        b64 = base64(log_sat.p ? log_sat.p : "");
        add(r, "%d|15000|Transferência completa|||%s", s, b64);
        free(b64);
        break;
    case 16:
        bloqueado = 1;
        add(r, "%d|16000|Equipamento SAT bloqueado com sucesso.||", s);
        break;
    case 17:
        bloqueado = 0;
        add(r, "%d|17000|Equipamento SAT desbloqueado com sucesso.||", s);
        break;
    case 18:
        if (strcmp(a[2], a[3]) != 0 || strlen(a[2]) < 8 || strlen(a[2]) >= sizeof codigo)
            add(r, "%d|18003|Novo código de ativação inválido ou não confere||", s);
        else {
            strcpy(codigo, a[2]);
            add(r, "%d|18000|Código de ativação alterado com sucesso.||", s);
        }
        break;
    case 19:
        anterior = sessao_fiscal ? achar(sessao_fiscal) : NULL;
        if (anterior)
            add(r, "%s", anterior);
        else
            add(r, "%d|19003|Não existe sessão fiscal||", s);
        break;
    }
}

char *sat_responder(const char *pedido)
{
    char *copia = strdup(pedido), *a[4] = {"", "", "", ""}, *p = strchr(copia, '|');
    char agora[16];
    time_t t = time(NULL);
    int c, s;
    Texto r = {0};

    strftime(agora, sizeof agora, "%Y%m%d%H%M%S", localtime(&t));
    if (p)
        *p++ = 0;
    s = p ? atoi(p) : 0;
    p = p ? strchr(p, '|') : NULL;
    for (c = 0; c < (int) (sizeof comandos / sizeof comandos[0]) && strcmp(comandos[c].nome, copia) != 0; c++)
        ;
    if (c == (int) (sizeof comandos / sizeof comandos[0])) {
        add(&r, "%d|99999|Comando desconhecido: %s||", s, copia);
        free(copia);
        return r.p;
    }
    /* the last argument takes the rest of the line, so a sale's XML may hold any character */
    for (int i = 0; i < comandos[c].nargs && p; i++) {
        *p++ = 0;
        a[i] = p;
        p = i + 1 < comandos[c].nargs ? strchr(p, '|') : NULL;
    }

    pthread_mutex_lock(&trava);
    responder(&r, c, s, a, agora);
    free(sessoes[proxima].resposta);
    sessoes[proxima].sessao = s;
    sessoes[proxima].resposta = strdup(r.p);
    proxima = (proxima + 1) % NSESSOES;
    if (log_sat.n > 32768)
        log_sat.n = 0;
    add(&log_sat, "%s|%d|%s|%.5s\n", agora, s, copia, strchr(r.p, '|') + 1);
    pthread_mutex_unlock(&trava);
    free(copia);
    return r.p;
}

jstring sat_comando(JNIEnv *env, jobject dll, const char *nome, jint sessao, const char *tipos, ...)
{
    Texto t = {0};
    va_list ap;
    va_start(ap, tipos);
    add(&t, "%s|%d", nome, (int) sessao);
    for (const char *c = tipos; *c; c++) {
        if (*c == 'i') {
            add(&t, "|%d", (int) va_arg(ap, jint));
        } else {
            jstring js = va_arg(ap, jstring);
            const char *u = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
            add(&t, "|%s", u ? u : "");
            if (u)
                (*env)->ReleaseStringUTFChars(env, js, u);
        }
    }
    va_end(ap);
    char *resposta = transportar(env, dll, t.p);
    free(t.p);
    if ((*env)->ExceptionCheck(env)) {
        free(resposta);
        return NULL;
    }
    jstring r = (*env)->NewStringUTF(env, resposta ? resposta : "");
    free(resposta);
    return r;
}
