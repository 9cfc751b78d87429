/*
 * ohd_storage.c -- stand-in for libohd_storage_bindings.so, the native OHD store.
 *
 * The real library is outside code this project does not have. This file was written from its
 * callers, the UniFFI-generated Kotlin bindings in src/main/java/uniffi/ohd_storage (contract
 * version 26). It exports the same C symbols with the same ABI JNA uses, and it keeps all data in
 * a plain SQLite file at the path given to create()/open(). Nothing is encrypted: the key is
 * only checked against a stored FNV-1a hash. It is for development and tests, not for real data.
 * Requires SQLite >= 3.38 (JSON functions built in).
 *
 *   gcc -shared -fPIC -O2 -Wall -o libohd_storage_bindings.so ohd_storage.c -lsqlite3
 *
 * Tables that can be filled by hand (sqlite3 <file>) so the review screens have something to show:
 *
 *   pending_events  -- events submitted through a grant that wait for the user's review
 *     ulid                  TEXT PRIMARY KEY  (optional; 26 random hex chars when omitted)
 *     submitting_grant_ulid TEXT     grant that submitted it (may be NULL)
 *     submitted_at_ms       INTEGER  default: now
 *     event_type            TEXT NOT NULL, e.g. 'measurement.glucose'
 *     timestamp_ms          INTEGER  default: now
 *     duration_ms           INTEGER  optional
 *     notes                 TEXT     optional
 *     channels_json         TEXT     JSON object {"channel.path": value, ...}; default '{}'.
 *                                    numbers with a fraction -> REAL, whole numbers -> INT,
 *                                    true/false -> BOOL, strings -> TEXT
 *     status                TEXT     'pending' (default), 'approved' or 'rejected'
 *     reviewed_at_ms        INTEGER  set on approve/reject
 *     rejection_reason      TEXT     set on reject
 *     expires_at_ms         INTEGER  optional; reported as submitted_at_ms + 7 days when NULL
 *   e.g. INSERT INTO pending_events(submitting_grant_ulid, event_type, channels_json)
 *        VALUES ('01J...', 'measurement.glucose', '{"glucose.mmol_l": 6.2}');
 *
 *   cases  -- emergency / care cases
 *     ulid                          TEXT PRIMARY KEY (optional; random hex when omitted)
 *     case_type                     TEXT NOT NULL, e.g. 'emergency'
 *     case_label                    TEXT     optional
 *     started_at_ms                 INTEGER  default: now
 *     ended_at_ms                   INTEGER  NULL = open, set = closed
 *     parent_case_ulid              TEXT     optional
 *     predecessor_case_ulid         TEXT     optional
 *     opening_authority_grant_ulid  TEXT     optional
 *     inactivity_close_after_h      INTEGER  optional
 *     last_activity_at_ms           INTEGER  optional; falls back to ended_at_ms, then started_at_ms
 *   e.g. INSERT INTO cases(case_type, case_label) VALUES ('emergency', 'Ambulance 12');
 *   getCase lists the audit rows whose case_ulid column equals the case's ulid.
 *
 * Other tables: meta(key,value), events, event_channels, tokens, grants, grant_rules, audit,
 * signers. Every data method writes an audit row (actor_type 'self', action = method name in
 * snake_case; audit_query itself and the version/path getters are not audited).
 */
#include <sqlite3.h>
#include <ctype.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

typedef struct { int64_t capacity; int64_t len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

#define PUB __attribute__((visibility("default")))
#define M(name) uniffi_ohd_storage_bindings_fn_method_ohdstorage_##name

typedef struct { int has; int64_t v; } OI; /* optional integer */
static const OI NONE = {0, 0};
static OI some(int64_t v) { OI o = {1, v}; return o; }

static int64_t now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return (int64_t)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* ---------------------------------------------------------------- writer (big-endian) */
typedef struct { uint8_t *p; size_t len, cap; } W;

static void w_raw(W *w, const void *d, size_t n) {
    if (w->len + n + 1 > w->cap) {
        size_t c = w->cap ? w->cap : 256;
        while (c < w->len + n + 1) c *= 2;
        uint8_t *np = realloc(w->p, c);
        if (!np) abort();
        w->p = np;
        w->cap = c;
    }
    if (n) memcpy(w->p + w->len, d, n);
    w->len += n;
}
static void w_u8(W *w, int v) { uint8_t b = (uint8_t)v; w_raw(w, &b, 1); }
static void w_be(W *w, uint64_t v, int n) {
    uint8_t b[8];
    for (int i = 0; i < n; i++) b[i] = (uint8_t)(v >> (8 * (n - 1 - i)));
    w_raw(w, b, n);
}
static void w_i32(W *w, int32_t v) { w_be(w, (uint32_t)v, 4); }
static void w_i64(W *w, int64_t v) { w_be(w, (uint64_t)v, 8); }
static void w_f64(W *w, double d) { uint64_t u; memcpy(&u, &d, 8); w_be(w, u, 8); }
static void w_strn(W *w, const char *s, size_t n) { w_i32(w, (int32_t)n); w_raw(w, s, n); }
static void w_str(W *w, const char *s) { w_strn(w, s ? s : "", s ? strlen(s) : 0); }
static void w_ostr(W *w, const char *s) { w_u8(w, s != NULL); if (s) w_str(w, s); }
static void w_oi64(W *w, OI o) { w_u8(w, o.has); if (o.has) w_i64(w, o.v); }
static void w_patch32(W *w, size_t at, int32_t v) {
    for (int i = 0; i < 4; i++) w->p[at + i] = (uint8_t)((uint32_t)v >> (24 - 8 * i));
}
static void w_puts(W *w, const char *s) { w_raw(w, s, strlen(s)); }
static void w_jstr(W *w, const char *s) { /* JSON string literal, or null */
    if (!s) { w_puts(w, "null"); return; }
    w_u8(w, '"');
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { w_u8(w, '\\'); w_u8(w, c); }
        else if (c < 0x20) { char b[8]; snprintf(b, sizeof b, "\\u%04x", c); w_puts(w, b); }
        else w_u8(w, c);
    }
    w_u8(w, '"');
}
static void w_joi(W *w, OI o) {
    char b[32];
    if (o.has) snprintf(b, sizeof b, "%lld", (long long)o.v); else strcpy(b, "null");
    w_puts(w, b);
}
static char *w_cstr(W *w) { w_raw(w, "", 0); w->p[w->len] = 0; return (char *)w->p; }
static RustBuffer rb_from(W *w) {
    w_raw(w, "", 0); /* make sure data is non-NULL */
    RustBuffer r = {(int64_t)w->cap, (int64_t)w->len, w->p};
    return r;
}

/* sqlite column -> wire */
static const char *ct(sqlite3_stmt *s, int i) { return (const char *)sqlite3_column_text(s, i); }
static int cnull(sqlite3_stmt *s, int i) { return sqlite3_column_type(s, i) == SQLITE_NULL; }
static int64_t ci(sqlite3_stmt *s, int i) { return sqlite3_column_int64(s, i); }
static OI coi(sqlite3_stmt *s, int i) { return cnull(s, i) ? NONE : some(ci(s, i)); }
static void wc_str(W *w, sqlite3_stmt *s, int i) {
    const char *t = ct(s, i);
    w_strn(w, t ? t : "", t ? (size_t)sqlite3_column_bytes(s, i) : 0);
}
static void wc_ostr(W *w, sqlite3_stmt *s, int i) { w_u8(w, !cnull(s, i)); if (!cnull(s, i)) wc_str(w, s, i); }

/* ---------------------------------------------------------------- reader (big-endian) */
typedef struct { const uint8_t *p; size_t len, pos; int bad; uint8_t *own; char **keep; size_t nkeep; } R;

static R rd(RustBuffer b) { R r = {0}; r.p = b.data; r.len = b.data ? (size_t)b.len : 0; r.own = b.data; return r; }
static void r_done(R *r) {
    for (size_t i = 0; i < r->nkeep; i++) free(r->keep[i]);
    free(r->keep);
    free(r->own);
}
static const uint8_t *r_take(R *r, size_t n) {
    if (r->bad || r->len - r->pos < n) { r->bad = 1; return NULL; }
    r->pos += n;
    return r->p + r->pos - n;
}
static uint64_t r_be(R *r, int n) {
    const uint8_t *q = r_take(r, n);
    uint64_t v = 0;
    if (q) for (int i = 0; i < n; i++) v = v << 8 | q[i];
    return v;
}
static int r_u8(R *r) { return (int)r_be(r, 1); }
static int32_t r_i32(R *r) { return (int32_t)(uint32_t)r_be(r, 4); }
static int64_t r_i64(R *r) { return (int64_t)r_be(r, 8); }
static double r_f64(R *r) { uint64_t u = r_be(r, 8); double d; memcpy(&d, &u, 8); return d; }
static int r_tag(R *r) { int t = r_u8(r); if (t > 1) r->bad = 1; return t == 1 && !r->bad; }
static char *r_keep(R *r, char *s) {
    char **k = realloc(r->keep, (r->nkeep + 1) * sizeof *k);
    if (!k || !s) abort();
    r->keep = k;
    return r->keep[r->nkeep++] = s;
}
static const char *r_bytes(R *r, const void *d, size_t n) {
    char *s = malloc(n + 1);
    if (s) { if (n) memcpy(s, d, n); s[n] = 0; }
    return r_keep(r, s);
}
static const char *r_str(R *r) {
    int32_t n = r_i32(r);
    const uint8_t *q = n >= 0 ? r_take(r, (size_t)n) : NULL;
    if (!q) { r->bad = 1; return ""; }
    return r_bytes(r, q, (size_t)n);
}
static const char *r_ostr(R *r) { return r_tag(r) ? r_str(r) : NULL; }
static OI r_oi64(R *r) { return r_tag(r) ? some(r_i64(r)) : NONE; }
static OI r_oi32(R *r) { return r_tag(r) ? some(r_i32(r)) : NONE; }
static int32_t r_count(R *r) { /* a sequence length; every item takes at least one byte */
    int32_t n = r_i32(r);
    if (n < 0 || (size_t)n > r->len - r->pos) { r->bad = 1; return 0; }
    return n;
}
static const char *r_seqjson(R *r) { /* Sequence<String> -> JSON array text */
    W w = {0};
    int32_t n = r_count(r);
    w_u8(&w, '[');
    for (int32_t i = 0; i < n && !r->bad; i++) { if (i) w_u8(&w, ','); w_jstr(&w, r_str(r)); }
    w_u8(&w, ']');
    return r_keep(r, w_cstr(&w));
}
/* a plain String argument (raw UTF-8, no length prefix): copied into the arena, buffer freed */
static const char *r_arg(R *arena, RustBuffer b) {
    const char *s = r_bytes(arena, b.data ? b.data : (const uint8_t *)"", b.data ? (size_t)b.len : 0);
    free(b.data);
    return s;
}
static int blank(const char *s) {
    for (; s && *s; s++) if (!isspace((unsigned char)*s)) return 0;
    return 1;
}

/* ---------------------------------------------------------------- RustBuffer exports */
static void panic_msg(RustCallStatus *st, const char *msg) {
    W w = {0};
    w_puts(&w, msg);
    st->code = 2;
    st->error_buf = rb_from(&w);
}
PUB RustBuffer ffi_ohd_storage_bindings_rustbuffer_alloc(int64_t size, RustCallStatus *st) {
    RustBuffer b = {0, 0, NULL};
    if (size < 0 || !(b.data = calloc(1, size ? (size_t)size : 1))) { panic_msg(st, "rustbuffer_alloc failed"); return b; }
    b.capacity = b.len = size;
    return b;
}
PUB RustBuffer ffi_ohd_storage_bindings_rustbuffer_from_bytes(ForeignBytes fb, RustCallStatus *st) {
    RustBuffer b = ffi_ohd_storage_bindings_rustbuffer_alloc(fb.len, st);
    if (b.data && fb.len > 0) memcpy(b.data, fb.data, (size_t)fb.len);
    return b;
}
PUB void ffi_ohd_storage_bindings_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void)st; free(b.data); }
PUB RustBuffer ffi_ohd_storage_bindings_rustbuffer_reserve(RustBuffer b, int64_t add, RustCallStatus *st) {
    if (add < 0) { panic_msg(st, "negative reserve"); return b; }
    if (b.capacity - b.len < add) {
        uint8_t *np = realloc(b.data, (size_t)(b.len + add) + 1);
        if (!np) { panic_msg(st, "out of memory"); return b; }
        b.data = np;
        b.capacity = b.len + add;
    }
    return b;
}

/* ---------------------------------------------------------------- contract and checksums */
PUB uint32_t ffi_ohd_storage_bindings_uniffi_contract_version(void) { return 26; }
#define CK(name, v) PUB int16_t uniffi_ohd_storage_bindings_checksum_##name(void) { return (int16_t)(v); }
CK(func_format_version, 5720)
CK(func_protocol_version, 4198)
CK(func_storage_version, -1809)
CK(method_ohdstorage_approve_pending, 16766)
CK(method_ohdstorage_audit_query, -15939)
CK(method_ohdstorage_count_events, -26191)
CK(method_ohdstorage_create_grant, -30153)
CK(method_ohdstorage_execute_tool, -31626)
CK(method_ohdstorage_export_all, 17521)
CK(method_ohdstorage_force_close_case, -19452)
CK(method_ohdstorage_format_version, 18787)
CK(method_ohdstorage_get_case, -27097)
CK(method_ohdstorage_get_emergency_config, -6247)
CK(method_ohdstorage_issue_retrospective_grant, 1312)
CK(method_ohdstorage_issue_self_session_token, 12982)
CK(method_ohdstorage_list_cases, 6797)
CK(method_ohdstorage_list_grants, 2692)
CK(method_ohdstorage_list_pending, 27179)
CK(method_ohdstorage_list_signers, 26209)
CK(method_ohdstorage_list_tools, -4347)
CK(method_ohdstorage_path, -31461)
CK(method_ohdstorage_protocol_version, 3099)
CK(method_ohdstorage_put_event, 20596)
CK(method_ohdstorage_query_events, -24712)
CK(method_ohdstorage_register_signer, -4416)
CK(method_ohdstorage_reject_pending, -26589)
CK(method_ohdstorage_revoke_grant, -10353)
CK(method_ohdstorage_revoke_signer, -4837)
CK(method_ohdstorage_set_emergency_config, -19974)
CK(method_ohdstorage_soft_delete_events_before, 12261)
CK(method_ohdstorage_update_grant, -30371)
CK(method_ohdstorage_user_ulid, 8984)
CK(constructor_ohdstorage_create, 9674)
CK(constructor_ohdstorage_open, 28039)

/* ---------------------------------------------------------------- ids, tokens, hashing */
static void rnd(void *buf, size_t n) {
    int fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    ssize_t got = fd >= 0 ? read(fd, buf, n) : -1;
    if (fd >= 0) close(fd);
    if (got != (ssize_t)n) { /* last resort, should not happen */
        static unsigned seed;
        if (!seed) seed = (unsigned)now_ms() ^ (unsigned)getpid();
        for (size_t i = 0; i < n; i++) ((uint8_t *)buf)[i] = (uint8_t)rand_r(&seed);
    }
}
static void rand_hex(char *out, int nbytes) {
    uint8_t b[64];
    rnd(b, (size_t)nbytes);
    for (int i = 0; i < nbytes; i++) sprintf(out + 2 * i, "%02x", b[i]);
}
static pthread_mutex_t ulid_mu = PTHREAD_MUTEX_INITIALIZER;
/* 26-char Crockford base32 ULID: 48-bit ms time + 80 random bits; within one ms the random
 * part is incremented, so ULIDs from this process sort in creation order. */
static void new_ulid(char out[27]) {
    static const char A[] = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    static int64_t last;
    static uint8_t lr[10];
    uint8_t b[16];
    pthread_mutex_lock(&ulid_mu);
    int64_t t = now_ms();
    if (t <= last) { t = last; for (int i = 9; i >= 0 && ++lr[i] == 0; i--) ; }
    else { last = t; rnd(lr, 10); }
    pthread_mutex_unlock(&ulid_mu);
    for (int i = 0; i < 6; i++) b[i] = (uint8_t)(t >> (40 - 8 * i));
    memcpy(b + 6, lr, 10);
    for (int i = 0; i < 26; i++) {
        int v = 0;
        for (int k = 0; k < 5; k++) {
            int bit = i * 5 + k - 2; /* 130 output bits, the top two are zero */
            v = v << 1 | (bit >= 0 ? (b[bit / 8] >> (7 - bit % 8)) & 1 : 0);
        }
        out[i] = A[v];
    }
    out[26] = 0;
}
static void fnv_hex(const char *s, char out[17]) { /* FNV-1a 64 */
    uint64_t h = 1469598103934665603ULL;
    for (; *s; s++) { h ^= (uint8_t)*s; h *= 1099511628211ULL; }
    snprintf(out, 17, "%016llx", (unsigned long long)h);
}

/* ---------------------------------------------------------------- the store object */
typedef struct {
    int refs;
    pthread_mutex_t mu; /* one call at a time per handle */
    sqlite3 *db;
    char *path;
    char user[32];
    char err[512]; /* reason of the current call's error, for the audit row */
    int rejected;  /* current call finished without error but was refused (duplicate) */
} Store;

static void store_free(Store *s) {
    sqlite3_close_v2(s->db);
    pthread_mutex_destroy(&s->mu);
    free(s->path);
    free(s);
}
static void release(Store *s) {
    if (__atomic_sub_fetch(&s->refs, 1, __ATOMIC_ACQ_REL) == 0) store_free(s);
}
PUB void *uniffi_ohd_storage_bindings_fn_clone_ohdstorage(void *p, RustCallStatus *st) {
    (void)st;
    __atomic_add_fetch(&((Store *)p)->refs, 1, __ATOMIC_ACQ_REL);
    return p;
}
PUB void uniffi_ohd_storage_bindings_fn_free_ohdstorage(void *p, RustCallStatus *st) {
    (void)st;
    if (p) release(p);
}

/* prepare + bind. fmt: s = const char* (NULL binds NULL), i = int64_t, o = OI, b = blob (ptr, int) */
static sqlite3_stmt *vq(sqlite3 *db, const char *sql, const char *fmt, va_list ap) {
    sqlite3_stmt *st;
    if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) return NULL;
    for (int i = 1; *fmt; fmt++, i++) {
        switch (*fmt) {
        case 's': { const char *v = va_arg(ap, const char *);
            if (v) sqlite3_bind_text(st, i, v, -1, SQLITE_TRANSIENT); else sqlite3_bind_null(st, i);
            break; }
        case 'i': sqlite3_bind_int64(st, i, va_arg(ap, int64_t)); break;
        case 'o': { OI o = va_arg(ap, OI);
            if (o.has) sqlite3_bind_int64(st, i, o.v); else sqlite3_bind_null(st, i);
            break; }
        case 'b': { const void *d = va_arg(ap, const void *); int n = va_arg(ap, int);
            sqlite3_bind_blob(st, i, d, n, SQLITE_TRANSIENT);
            break; }
        }
    }
    return st;
}
static sqlite3_stmt *q(Store *s, const char *sql, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    sqlite3_stmt *st = vq(s->db, sql, fmt, ap);
    va_end(ap);
    return st;
}
/* run a statement to completion; returns the number of changed rows or -1 */
static int64_t ex(Store *s, const char *sql, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    sqlite3_stmt *st = vq(s->db, sql, fmt, ap);
    va_end(ap);
    if (!st) return -1;
    int rc;
    while ((rc = sqlite3_step(st)) == SQLITE_ROW) ;
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? sqlite3_changes(s->db) : -1;
}

/* ---------------------------------------------------------------- errors and call frame */
enum { E_OPEN = 1, E_AUTH, E_INVALID, E_NOTFOUND, E_INTERNAL };

/* status code 1 with a serialized OhdError; the code/message also becomes the audit reason */
static int fail(Store *s, RustCallStatus *st, int tag, const char *code, const char *fmt, ...) {
    char msg[400];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    if (st->code) return -1; /* keep the first error */
    W w = {0};
    w_i32(&w, tag);
    if (tag == E_OPEN) w_str(&w, msg);
    else if (tag != E_NOTFOUND) { w_str(&w, code); w_str(&w, msg); }
    st->code = 1;
    st->error_buf = rb_from(&w);
    if (s) snprintf(s->err, sizeof s->err, "%s%s%s", code ? code : "", code ? ": " : "", msg);
    return -1;
}
static int dbfail(Store *s, RustCallStatus *st) { return fail(s, st, E_INTERNAL, "sqlite", "%s", sqlite3_errmsg(s->db)); }
static int decodefail(Store *s, RustCallStatus *st, const char *what) {
    return fail(s, st, E_INTERNAL, "decode", "malformed %s argument", what);
}
static int notfound(Store *s, RustCallStatus *st, const char *what, const char *id) {
    return fail(s, st, E_NOTFOUND, "not_found", "%s %s not found", what, id);
}

static Store *enter(void *p) {
    Store *s = p;
    pthread_mutex_lock(&s->mu);
    s->err[0] = 0;
    s->rejected = 0;
    return s;
}
/* end of every method: roll back a failed transaction, write the audit row (unless action is
 * NULL), unlock and drop the reference the caller's clone gave us. Takes ownership of params. */
static void leave(Store *s, RustCallStatus *st, const char *action, const char *kind, char *params,
                  int64_t rows, const char *case_ulid) {
    if (!sqlite3_get_autocommit(s->db)) sqlite3_exec(s->db, "ROLLBACK", NULL, NULL, NULL);
    if (action) {
        const char *res = st->code ? "error" : s->rejected ? "rejected" : "success";
        OI r = rows >= 0 ? some(rows) : NONE, f = rows >= 0 ? some(0) : NONE;
        ex(s, "INSERT INTO audit(ts_ms, actor_type, action, query_kind, query_params_json, rows_returned,"
              " rows_filtered, result, reason, case_ulid) VALUES (?, 'self', ?, ?, ?, ?, ?, ?, ?, ?)",
           "isssoosss", now_ms(), action, kind, params, r, f, res, s->err[0] ? s->err : NULL, case_ulid);
    }
    free(params);
    pthread_mutex_unlock(&s->mu);
    release(s);
}
/* {"k1":"v1","k2":"v2"} with escaping; k2 may be NULL */
static char *pj(const char *k1, const char *v1, const char *k2, const char *v2) {
    W w = {0};
    w_u8(&w, '{'); w_jstr(&w, k1); w_u8(&w, ':'); w_jstr(&w, v1);
    if (k2) { w_u8(&w, ','); w_jstr(&w, k2); w_u8(&w, ':'); w_jstr(&w, v2); }
    w_u8(&w, '}');
    return w_cstr(&w);
}
static const RustBuffer NOBUF = {0, 0, NULL};
static RustBuffer done_buf(RustCallStatus *st, W *w) {
    if (st->code) { free(w->p); return NOBUF; }
    return rb_from(w);
}

/* ---------------------------------------------------------------- open / create */
#define NOW_SQL "(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))"
static const char *SCHEMA =
    "BEGIN;"
    "CREATE TABLE meta(key TEXT PRIMARY KEY, value);"
    "CREATE TABLE events(ulid TEXT PRIMARY KEY, timestamp_ms INTEGER NOT NULL, duration_ms INTEGER,"
    " tz_offset_minutes INTEGER, tz_name TEXT, event_type TEXT NOT NULL, device_id TEXT, app_name TEXT,"
    " app_version TEXT, source TEXT, source_id TEXT, notes TEXT, top_level INTEGER NOT NULL DEFAULT 1,"
    " deleted_at_ms INTEGER);"
    "CREATE INDEX events_ts ON events(timestamp_ms);"
    "CREATE INDEX events_source ON events(source, source_id);"
    "CREATE TABLE event_channels(event_ulid TEXT NOT NULL, seq INTEGER NOT NULL, channel_path TEXT NOT NULL,"
    " value_kind INTEGER NOT NULL, real_value REAL, int_value INTEGER, bool_value INTEGER, text_value TEXT,"
    " enum_ordinal INTEGER, PRIMARY KEY(event_ulid, seq));"
    "CREATE TABLE tokens(token TEXT PRIMARY KEY, kind TEXT NOT NULL, grant_ulid TEXT, created_at_ms INTEGER NOT NULL);"
    "CREATE TABLE grants(ulid TEXT PRIMARY KEY, grantee_label TEXT NOT NULL, grantee_kind TEXT NOT NULL,"
    " purpose TEXT, created_at_ms INTEGER NOT NULL, expires_at_ms INTEGER, revoked_at_ms INTEGER,"
    " revoke_reason TEXT, default_action TEXT NOT NULL, approval_mode TEXT NOT NULL,"
    " aggregation_only INTEGER NOT NULL DEFAULT 0, strip_notes INTEGER NOT NULL DEFAULT 0,"
    " notify_on_access INTEGER NOT NULL DEFAULT 0, case_ulid TEXT, token TEXT);"
    "CREATE TABLE grant_rules(grant_ulid TEXT NOT NULL, rule_kind TEXT NOT NULL, seq INTEGER NOT NULL,"
    " event_type TEXT, channel_path TEXT, sensitivity_class TEXT, effect TEXT);"
    "CREATE TABLE pending_events(ulid TEXT PRIMARY KEY DEFAULT (upper(hex(randomblob(13)))),"
    " submitting_grant_ulid TEXT, submitted_at_ms INTEGER NOT NULL DEFAULT " NOW_SQL ","
    " event_type TEXT NOT NULL, timestamp_ms INTEGER NOT NULL DEFAULT " NOW_SQL ", duration_ms INTEGER,"
    " notes TEXT, channels_json TEXT NOT NULL DEFAULT '{}', status TEXT NOT NULL DEFAULT 'pending',"
    " reviewed_at_ms INTEGER, rejection_reason TEXT, expires_at_ms INTEGER);"
    "CREATE TABLE cases(ulid TEXT PRIMARY KEY DEFAULT (upper(hex(randomblob(13)))), case_type TEXT NOT NULL,"
    " case_label TEXT, started_at_ms INTEGER NOT NULL DEFAULT " NOW_SQL ", ended_at_ms INTEGER,"
    " parent_case_ulid TEXT, predecessor_case_ulid TEXT, opening_authority_grant_ulid TEXT,"
    " inactivity_close_after_h INTEGER, last_activity_at_ms INTEGER);"
    "CREATE TABLE audit(id INTEGER PRIMARY KEY AUTOINCREMENT, ts_ms INTEGER NOT NULL, actor_type TEXT NOT NULL,"
    " action TEXT NOT NULL, query_kind TEXT, query_params_json TEXT, rows_returned INTEGER,"
    " rows_filtered INTEGER, result TEXT NOT NULL, reason TEXT, case_ulid TEXT);"
    "CREATE TABLE signers(signer_kid TEXT PRIMARY KEY, signer_label TEXT NOT NULL, sig_alg TEXT NOT NULL,"
    " public_key_pem TEXT NOT NULL, registered_at_ms INTEGER NOT NULL, revoked_at_ms INTEGER);"
    "COMMIT;";

#define FORMAT_VERSION "1"
#define PROTOCOL_VERSION "ohd/1"
#define STORAGE_VERSION "stub-sqlite-1"

static void *open_store(RustBuffer pb, RustBuffer kb, RustCallStatus *st, int create) {
    R a = {0};
    const char *path = r_arg(&a, pb), *key = r_arg(&a, kb);
    char h[17];
    fnv_hex(key, h);
    int exists = path[0] && access(path, F_OK) == 0;
    Store *s = NULL;
    if (!path[0]) fail(NULL, st, E_OPEN, NULL, "empty path");
    else if (create && exists) fail(NULL, st, E_OPEN, NULL, "storage file already exists: %s", path);
    else if (!create && !exists) fail(NULL, st, E_OPEN, NULL, "no storage file at %s", path);
    else {
        s = calloc(1, sizeof *s);
        s->refs = 1;
        pthread_mutex_init(&s->mu, NULL);
        s->path = strdup(path);
        if (sqlite3_open_v2(path, &s->db, SQLITE_OPEN_READWRITE | (create ? SQLITE_OPEN_CREATE : 0), NULL)) {
            fail(NULL, st, E_OPEN, NULL, "cannot open %s: %s", path, sqlite3_errmsg(s->db));
        } else if (create) {
            sqlite3_busy_timeout(s->db, 5000);
            new_ulid(s->user);
            if (sqlite3_exec(s->db, SCHEMA, NULL, NULL, NULL) != SQLITE_OK ||
                ex(s, "INSERT INTO meta(key, value) VALUES ('key_hash', ?), ('user_ulid', ?),"
                      " ('created_at_ms', ?), ('storage_version', ?)", "ssis", h, s->user, now_ms(), STORAGE_VERSION) < 0)
                fail(NULL, st, E_OPEN, NULL, "cannot create %s: %s", path, sqlite3_errmsg(s->db));
        } else {
            sqlite3_busy_timeout(s->db, 5000);
            sqlite3_stmt *m = q(s, "SELECT (SELECT value FROM meta WHERE key = 'key_hash'),"
                                   " (SELECT value FROM meta WHERE key = 'user_ulid')", "");
            if (!m || sqlite3_step(m) != SQLITE_ROW || cnull(m, 0) || cnull(m, 1))
                fail(NULL, st, E_OPEN, NULL, "not an OHD storage file: %s (%s)", path, sqlite3_errmsg(s->db));
            else if (strcmp(ct(m, 0), h) != 0)
                fail(NULL, st, E_AUTH, "wrong_key", "the key does not match this storage file");
            else snprintf(s->user, sizeof s->user, "%s", ct(m, 1));
            sqlite3_finalize(m);
        }
        if (st->code) {
            store_free(s);
            s = NULL;
            if (create) unlink(path);
        }
    }
    r_done(&a);
    return s;
}
PUB void *uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_create(RustBuffer path, RustBuffer key, RustCallStatus *st) {
    return open_store(path, key, st, 1);
}
PUB void *uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_open(RustBuffer path, RustBuffer key, RustCallStatus *st) {
    return open_store(path, key, st, 0);
}

/* ---------------------------------------------------------------- plain getters */
static RustBuffer str_buf(const char *s) { W w = {0}; w_puts(&w, s); return rb_from(&w); }
PUB RustBuffer uniffi_ohd_storage_bindings_fn_func_format_version(RustCallStatus *st) { (void)st; return str_buf(FORMAT_VERSION); }
PUB RustBuffer uniffi_ohd_storage_bindings_fn_func_protocol_version(RustCallStatus *st) { (void)st; return str_buf(PROTOCOL_VERSION); }
PUB RustBuffer uniffi_ohd_storage_bindings_fn_func_storage_version(RustCallStatus *st) { (void)st; return str_buf(STORAGE_VERSION); }
static RustBuffer getter(void *p, RustCallStatus *st, int which) {
    Store *s = enter(p);
    RustBuffer b = str_buf(which == 0 ? s->path : which == 1 ? s->user : which == 2 ? FORMAT_VERSION : PROTOCOL_VERSION);
    leave(s, st, NULL, NULL, NULL, -1, NULL);
    return b;
}
PUB RustBuffer M(path)(void *p, RustCallStatus *st) { return getter(p, st, 0); }
PUB RustBuffer M(user_ulid)(void *p, RustCallStatus *st) { return getter(p, st, 1); }
PUB RustBuffer M(format_version)(void *p, RustCallStatus *st) { return getter(p, st, 2); }
PUB RustBuffer M(protocol_version)(void *p, RustCallStatus *st) { return getter(p, st, 3); }

PUB RustBuffer M(issue_self_session_token)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    char tok[48] = "ohds_";
    rand_hex(tok + 5, 20);
    if (ex(s, "INSERT INTO tokens(token, kind, created_at_ms) VALUES (?, 'self_session', ?)", "si", tok, now_ms()) < 0)
        dbfail(s, st);
    leave(s, st, "issue_self_session_token", "session", NULL, -1, NULL);
    return st->code ? NOBUF : str_buf(tok);
}

/* ---------------------------------------------------------------- events */
#define EV_COLS "e.ulid, e.timestamp_ms, e.duration_ms, e.event_type, e.notes, e.source, e.deleted_at_ms, e.top_level"
#define CH_COLS "channel_path, value_kind, real_value, int_value, bool_value, text_value, enum_ordinal"
/* channels_json object -> the CH_COLS columns (plus json_each's id for ordering) */
#define CH_FROM_JSON \
    "SELECT key, CASE type WHEN 'real' THEN 1 WHEN 'integer' THEN 2 WHEN 'true' THEN 3 WHEN 'false' THEN 3 ELSE 4 END," \
    " CASE type WHEN 'real' THEN value END, CASE type WHEN 'integer' THEN value END," \
    " CASE type WHEN 'true' THEN 1 WHEN 'false' THEN 0 END," \
    " CASE WHEN type IN ('text', 'object', 'array') THEN value END, NULL, id FROM json_each(?)"
/* the channels of event alias e as a JSON object {path: value} */
#define CH_JSON \
    "json((SELECT json_group_object(c.channel_path, CASE c.value_kind WHEN 1 THEN c.real_value" \
    " WHEN 2 THEN c.int_value WHEN 3 THEN json(CASE c.bool_value WHEN 1 THEN 'true' ELSE 'false' END)" \
    " WHEN 5 THEN c.enum_ordinal ELSE c.text_value END) FROM event_channels c WHERE c.event_ulid = e.ulid))"

/* Sequence<ChannelValueDto> from a statement yielding CH_COLS; finalizes it */
static int w_channels(W *w, sqlite3_stmt *c) {
    if (!c) return -1;
    size_t at = w->len;
    int n = 0, rc;
    w_i32(w, 0);
    while ((rc = sqlite3_step(c)) == SQLITE_ROW) {
        int k = (int)ci(c, 1);
        n++;
        wc_str(w, c, 0);
        w_i32(w, k >= 1 && k <= 5 ? k : 4);
        w_u8(w, !cnull(c, 2));
        if (!cnull(c, 2)) w_f64(w, sqlite3_column_double(c, 2));
        w_oi64(w, coi(c, 3));
        w_u8(w, !cnull(c, 4));
        if (!cnull(c, 4)) w_u8(w, ci(c, 4) != 0);
        wc_ostr(w, c, 5);
        w_u8(w, !cnull(c, 6));
        if (!cnull(c, 6)) w_i32(w, (int32_t)ci(c, 6));
    }
    w_patch32(w, at, n);
    sqlite3_finalize(c);
    return rc == SQLITE_DONE ? 0 : -1;
}
/* EventDto from a row of EV_COLS */
static int w_event(Store *s, W *w, sqlite3_stmt *e) {
    wc_str(w, e, 0);
    w_i64(w, ci(e, 1));
    w_oi64(w, coi(e, 2));
    wc_str(w, e, 3);
    if (w_channels(w, q(s, "SELECT " CH_COLS " FROM event_channels WHERE event_ulid = ? ORDER BY seq", "s", ct(e, 0))))
        return -1;
    wc_ostr(w, e, 4);
    wc_ostr(w, e, 5);
    w_oi64(w, coi(e, 6));
    w_u8(w, ci(e, 7) != 0);
    return 0;
}

/* one ChannelValueDto; inserted as row `seq` of event `ulid` when s is given, else only parsed */
static int r_channel(R *r, Store *s, const char *ulid, int seq, int *empty_path) {
    const char *path = r_str(r);
    int32_t kind = r_i32(r);
    int hd = r_tag(r);
    double d = hd ? r_f64(r) : 0;
    OI iv = r_oi64(r);
    OI bv = r_tag(r) ? some(r_u8(r) != 0) : NONE;
    const char *tv = r_ostr(r);
    OI ev = r_oi32(r);
    if (kind < 1 || kind > 5) r->bad = 1;
    if (blank(path)) *empty_path = 1;
    if (!s || r->bad) return r->bad ? -1 : 0;
    sqlite3_stmt *st = q(s, "INSERT INTO event_channels(event_ulid, seq, " CH_COLS ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                         "sisioooso", ulid, (int64_t)seq, path, (int64_t)kind, NONE, iv, bv, tv, ev);
    if (!st) return -1;
    if (hd) sqlite3_bind_double(st, 5, d);
    int rc = sqlite3_step(st);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? 0 : -1;
}

PUB RustBuffer M(put_event)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    int64_t ts = r_i64(&r);
    OI dur = r_oi64(&r), tz = r_oi32(&r);
    const char *tzn = r_ostr(&r), *type = r_str(&r);
    size_t chpos = r.pos;
    int32_t nch = r_count(&r);
    int empty_path = 0;
    for (int i = 0; i < nch && !r.bad; i++) r_channel(&r, NULL, NULL, 0, &empty_path);
    const char *dev = r_ostr(&r), *app = r_ostr(&r), *appv = r_ostr(&r), *src = r_ostr(&r), *srcid = r_ostr(&r);
    const char *notes = r_ostr(&r);
    int top = r_tag(&r) ? r_u8(&r) != 0 : 1;
    char ulid[27] = "";
    char *params = pj("event_type", type, "source", src);
    if (r.bad || r.pos != r.len) decodefail(s, st, "EventInputDto");
    else if (blank(type)) fail(s, st, E_INVALID, "empty_event_type", "event_type must not be empty");
    else if (empty_path) fail(s, st, E_INVALID, "empty_channel_path", "channel_path must not be empty");
    else {
        int64_t out_ts = ts;
        sqlite3_stmt *d = src && srcid ? q(s, "SELECT ulid, timestamp_ms FROM events WHERE source = ? AND source_id = ?"
                                              " ORDER BY ulid LIMIT 1", "ss", src, srcid) : NULL;
        int rc = d ? sqlite3_step(d) : SQLITE_DONE;
        if (src && srcid && !d) dbfail(s, st);
        else if (rc == SQLITE_ROW) { /* same (source, source_id) already stored */
            snprintf(ulid, sizeof ulid, "%s", ct(d, 0));
            out_ts = ci(d, 1);
            s->rejected = 1;
            snprintf(s->err, sizeof s->err, "duplicate of %s", ulid);
        } else if (rc != SQLITE_DONE) dbfail(s, st);
        sqlite3_finalize(d);
        if (!st->code && !s->rejected) {
            new_ulid(ulid);
            if (ex(s, "BEGIN IMMEDIATE", "") < 0 ||
                ex(s, "INSERT INTO events(ulid, timestamp_ms, duration_ms, tz_offset_minutes, tz_name, event_type,"
                      " device_id, app_name, app_version, source, source_id, notes, top_level)"
                      " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "sioossssssssi",
                   ulid, ts, dur, tz, tzn, type, dev, app, appv, src, srcid, notes, (int64_t)top) < 0)
                dbfail(s, st);
            r.pos = chpos;
            nch = r_count(&r);
            for (int i = 0; i < nch && !st->code; i++)
                if (r_channel(&r, s, ulid, i, &empty_path)) dbfail(s, st);
            if (!st->code && ex(s, "COMMIT", "") < 0) dbfail(s, st);
        }
        if (!st->code) {
            w_str(&w, s->rejected ? "duplicate" : "committed");
            w_str(&w, ulid);
            w_i64(&w, out_ts);
            w_str(&w, "");
            w_str(&w, "");
        }
    }
    r_done(&r);
    leave(s, st, "put_event", "events", params, -1, NULL);
    return done_buf(st, &w);
}

/* EventFilterDto. toMs is inclusive (timestamp_ms <= toMs); fromMs is inclusive too.
 * visibility "top_level" keeps only top-level events, any other value (or null) keeps all.
 * limit null or negative = no limit. Order: newest first (timestamp_ms DESC, ulid DESC). */
typedef struct { OI from, to, limit; const char *in, *notin, *vis, *srcin; int deleted; } Filter;
static void r_filter(R *r, Filter *f) {
    f->from = r_oi64(r);
    f->to = r_oi64(r);
    f->in = r_seqjson(r);
    f->notin = r_seqjson(r);
    f->deleted = r_u8(r) != 0;
    f->limit = r_oi64(r);
    f->vis = r_ostr(r);
    f->srcin = r_seqjson(r);
}
static char *filter_json(const Filter *f) {
    W w = {0};
    w_puts(&w, "{\"from_ms\":"); w_joi(&w, f->from);
    w_puts(&w, ",\"to_ms\":"); w_joi(&w, f->to);
    w_puts(&w, ",\"event_types_in\":"); w_puts(&w, f->in);
    w_puts(&w, ",\"event_types_not_in\":"); w_puts(&w, f->notin);
    w_puts(&w, f->deleted ? ",\"include_deleted\":true" : ",\"include_deleted\":false");
    w_puts(&w, ",\"limit\":"); w_joi(&w, f->limit);
    w_puts(&w, ",\"visibility\":"); w_jstr(&w, f->vis);
    w_puts(&w, ",\"source_in\":"); w_puts(&w, f->srcin);
    w_u8(&w, '}');
    return w_cstr(&w);
}
#define EV_WHERE \
    " WHERE (?1 IS NULL OR e.timestamp_ms >= ?1) AND (?2 IS NULL OR e.timestamp_ms <= ?2)" \
    " AND (json_array_length(?3) = 0 OR e.event_type IN (SELECT value FROM json_each(?3)))" \
    " AND e.event_type NOT IN (SELECT value FROM json_each(?4)) AND (?5 OR e.deleted_at_ms IS NULL)" \
    " AND (?6 IS NOT 'top_level' OR e.top_level = 1)" \
    " AND (json_array_length(?7) = 0 OR e.source IN (SELECT value FROM json_each(?7)))" \
    " ORDER BY e.timestamp_ms DESC, e.ulid DESC LIMIT ?8"
static sqlite3_stmt *q_filter(Store *s, const char *head, const char *tail, const Filter *f) {
    char sql[2048];
    snprintf(sql, sizeof sql, "%s%s%s", head, EV_WHERE, tail);
    int64_t lim = f->limit.has && f->limit.v >= 0 ? f->limit.v : -1;
    return q(s, sql, "oossissi", f->from, f->to, f->in, f->notin, (int64_t)f->deleted, f->vis, f->srcin, lim);
}
/* countEvents == queryEvents(filter).size, so the limit caps the count as well */
static int64_t count_filter(Store *s, const Filter *f) {
    sqlite3_stmt *c = q_filter(s, "SELECT count(*) FROM (SELECT 1 FROM events e", ")", f);
    int64_t n = c && sqlite3_step(c) == SQLITE_ROW ? ci(c, 0) : -1;
    sqlite3_finalize(c);
    return n;
}

PUB RustBuffer M(query_events)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    Filter f;
    W w = {0};
    int n = 0;
    r_filter(&r, &f);
    if (r.bad || r.pos != r.len) decodefail(s, st, "EventFilterDto");
    else {
        sqlite3_stmt *e = q_filter(s, "SELECT " EV_COLS " FROM events e", "", &f);
        int rc = SQLITE_ERROR;
        w_i32(&w, 0);
        while (e && (rc = sqlite3_step(e)) == SQLITE_ROW && !w_event(s, &w, e)) n++;
        if (rc != SQLITE_DONE) dbfail(s, st);
        sqlite3_finalize(e);
        if (!st->code) w_patch32(&w, 0, n);
    }
    char *params = st->code ? NULL : filter_json(&f);
    r_done(&r);
    leave(s, st, "query_events", "events", params, st->code ? -1 : n, NULL);
    return done_buf(st, &w);
}

PUB int64_t M(count_events)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    Filter f;
    int64_t n = 0;
    r_filter(&r, &f);
    if (r.bad || r.pos != r.len) decodefail(s, st, "EventFilterDto");
    else if ((n = count_filter(s, &f)) < 0) dbfail(s, st);
    char *params = st->code ? NULL : filter_json(&f);
    r_done(&r);
    leave(s, st, "count_events", "events", params, st->code ? -1 : 1, NULL);
    return st->code ? 0 : n;
}

PUB int64_t M(soft_delete_events_before)(void *p, int64_t cutoff, RustCallStatus *st) {
    Store *s = enter(p);
    int64_t n = ex(s, "UPDATE events SET deleted_at_ms = ? WHERE deleted_at_ms IS NULL AND timestamp_ms < ?",
                   "ii", now_ms(), cutoff);
    if (n < 0) dbfail(s, st);
    char params[64];
    snprintf(params, sizeof params, "{\"cutoff_ms\":%lld}", (long long)cutoff);
    leave(s, st, "soft_delete_events_before", "events", strdup(params), n < 0 ? -1 : n, NULL);
    return n < 0 ? 0 : n;
}

/* ---------------------------------------------------------------- grants */
/* rule lists in CreateGrantInputDto order. map[] says which read field goes to
 * (event_type, channel_path, sensitivity_class, effect); -1 = NULL. */
static const struct { const char *kind, *cols; int n, map[4]; } RULES[] = {
    {"event_type", "event_type, effect", 2, {0, -1, -1, 1}},
    {"channel", "event_type, channel_path, effect", 3, {0, 1, -1, 2}},
    {"sensitivity", "sensitivity_class, effect", 2, {-1, -1, 0, 1}},
    {"write_event_type", "event_type, effect", 2, {0, -1, -1, 1}},
    {"auto_approve", "event_type", 1, {0, -1, -1, -1}},
};
#define GR_COLS "ulid, grantee_label, grantee_kind, purpose, created_at_ms, expires_at_ms, revoked_at_ms," \
    " default_action, approval_mode, aggregation_only, strip_notes, notify_on_access"

static int w_rules(Store *s, W *w, const char *g, int k) {
    char sql[256];
    snprintf(sql, sizeof sql, "SELECT %s FROM grant_rules WHERE grant_ulid = ? AND rule_kind = ? ORDER BY seq", RULES[k].cols);
    sqlite3_stmt *r = q(s, sql, "ss", g, RULES[k].kind);
    if (!r) return -1;
    size_t at = w->len;
    int n = 0, rc;
    w_i32(w, 0);
    while ((rc = sqlite3_step(r)) == SQLITE_ROW) {
        n++;
        for (int i = 0; i < RULES[k].n; i++) wc_str(w, r, i);
    }
    w_patch32(w, at, n);
    sqlite3_finalize(r);
    return rc == SQLITE_DONE ? 0 : -1;
}
/* GrantDto from a row of GR_COLS (GrantDto has no write-event-type rules, so RULES[3] is skipped) */
static int w_grant(Store *s, W *w, sqlite3_stmt *g) {
    const char *u = ct(g, 0);
    wc_str(w, g, 0); wc_str(w, g, 1); wc_str(w, g, 2); wc_ostr(w, g, 3);
    w_i64(w, ci(g, 4)); w_oi64(w, coi(g, 5)); w_oi64(w, coi(g, 6));
    wc_str(w, g, 7); wc_str(w, g, 8);
    for (int i = 9; i <= 11; i++) w_u8(w, ci(g, i) != 0);
    return w_rules(s, w, u, 0) || w_rules(s, w, u, 1) || w_rules(s, w, u, 2) || w_rules(s, w, u, 4) ? -1 : 0;
}

/* reads a CreateGrantInputDto and stores the grant; writes a GrantTokenDto into w */
static void make_grant(Store *s, RustCallStatus *st, R *r, const char *case_ulid, W *w, char **params) {
    const char *label = r_str(r), *kind = r_str(r), *purpose = r_ostr(r), *defact = r_str(r), *mode = r_str(r);
    OI exp = r_oi64(r);
    char ulid[27], tok[48] = "ohdg_", url[160];
    *params = pj("grantee_label", label, "grantee_kind", kind);
    if (r->bad) { decodefail(s, st, "CreateGrantInputDto"); return; }
    if (blank(label)) { fail(s, st, E_INVALID, "empty_grantee_label", "grantee_label must not be empty"); return; }
    new_ulid(ulid);
    rand_hex(tok + 5, 20);
    int64_t now = now_ms();
    if (ex(s, "BEGIN IMMEDIATE", "") < 0 ||
        ex(s, "INSERT INTO grants(ulid, grantee_label, grantee_kind, purpose, created_at_ms, expires_at_ms,"
              " default_action, approval_mode, case_ulid, token) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "ssssiossss",
           ulid, label, kind, purpose, now, exp, defact, mode, case_ulid, tok) < 0 ||
        ex(s, "INSERT INTO tokens(token, kind, grant_ulid, created_at_ms) VALUES (?, 'grant', ?, ?)", "ssi", tok, ulid, now) < 0) {
        dbfail(s, st);
        return;
    }
    for (int k = 0; k < 5; k++) {
        int32_t n = r_count(r);
        for (int32_t i = 0; i < n && !r->bad; i++) {
            const char *v[3] = {0}, *c[4];
            for (int j = 0; j < RULES[k].n; j++) v[j] = r_str(r);
            for (int j = 0; j < 4; j++) c[j] = RULES[k].map[j] < 0 ? NULL : v[RULES[k].map[j]];
            if (ex(s, "INSERT INTO grant_rules(grant_ulid, rule_kind, seq, event_type, channel_path, sensitivity_class,"
                      " effect) VALUES (?, ?, ?, ?, ?, ?, ?)", "ssissss", ulid, RULES[k].kind, (int64_t)i, c[0], c[1], c[2], c[3]) < 0) {
                dbfail(s, st);
                return;
            }
        }
    }
    int64_t agg = r_u8(r) != 0, strip = r_u8(r) != 0, notify = r_u8(r) != 0;
    if (r->bad || r->pos != r->len) { decodefail(s, st, "CreateGrantInputDto"); return; }
    if (ex(s, "UPDATE grants SET aggregation_only = ?, strip_notes = ?, notify_on_access = ? WHERE ulid = ?",
           "iiis", agg, strip, notify, ulid) < 0 || ex(s, "COMMIT", "") < 0) {
        dbfail(s, st);
        return;
    }
    snprintf(url, sizeof url, "ohd://grant/%s?token=%s", ulid, tok);
    w_str(w, ulid);
    w_str(w, tok);
    w_str(w, url);
}

PUB RustBuffer M(create_grant)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    char *params = NULL;
    make_grant(s, st, &r, NULL, &w, &params);
    r_done(&r);
    leave(s, st, "create_grant", "grants", params, -1, NULL);
    return done_buf(st, &w);
}

PUB RustBuffer M(list_grants)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    int n = 0;
    int64_t rev = r_u8(&r) != 0, expd = r_u8(&r) != 0;
    const char *kind = r_ostr(&r);
    OI lim = r_oi64(&r);
    W pw = {0};
    w_puts(&pw, rev ? "{\"include_revoked\":true" : "{\"include_revoked\":false");
    w_puts(&pw, expd ? ",\"include_expired\":true" : ",\"include_expired\":false");
    w_puts(&pw, ",\"grantee_kind\":"); w_jstr(&pw, kind);
    w_puts(&pw, ",\"limit\":"); w_joi(&pw, lim);
    w_u8(&pw, '}');
    if (r.bad || r.pos != r.len) decodefail(s, st, "ListGrantsFilterDto");
    else {
        sqlite3_stmt *g = q(s, "SELECT " GR_COLS " FROM grants WHERE (?1 OR revoked_at_ms IS NULL)"
                               " AND (?2 OR expires_at_ms IS NULL OR expires_at_ms > ?3)"
                               " AND (?4 IS NULL OR grantee_kind = ?4) ORDER BY created_at_ms DESC, ulid DESC LIMIT ?5",
                            "iiisi", rev, expd, now_ms(), kind, lim.has && lim.v >= 0 ? lim.v : (int64_t)-1);
        int rc = SQLITE_ERROR;
        w_i32(&w, 0);
        while (g && (rc = sqlite3_step(g)) == SQLITE_ROW && !w_grant(s, &w, g)) n++;
        if (rc != SQLITE_DONE) dbfail(s, st);
        sqlite3_finalize(g);
        if (!st->code) w_patch32(&w, 0, n);
    }
    r_done(&r);
    leave(s, st, "list_grants", "grants", w_cstr(&pw), st->code ? -1 : n, NULL);
    return done_buf(st, &w);
}

PUB void M(update_grant)(void *p, RustBuffer gid, RustBuffer upd, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(upd);
    const char *g = r_arg(&r, gid), *label = r_ostr(&r);
    OI exp = r_oi64(&r);
    int64_t n;
    if (r.bad || r.pos != r.len) decodefail(s, st, "GrantUpdateDto");
    else if (label && blank(label)) fail(s, st, E_INVALID, "empty_grantee_label", "grantee_label must not be empty");
    else if ((n = ex(s, "UPDATE grants SET grantee_label = COALESCE(?, grantee_label),"
                        " expires_at_ms = CASE WHEN ? THEN ? ELSE expires_at_ms END WHERE ulid = ?",
                     "siis", label, (int64_t)exp.has, exp.v, g)) < 0) dbfail(s, st);
    else if (n == 0) notfound(s, st, "grant", g);
    leave(s, st, "update_grant", "grants", pj("grant_ulid", g, NULL, NULL), -1, NULL);
    r_done(&r);
}

PUB void M(revoke_grant)(void *p, RustBuffer gid, RustBuffer reason, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(reason);
    const char *g = r_arg(&r, gid), *why = r_ostr(&r);
    int64_t n;
    if (r.bad || r.pos != r.len) decodefail(s, st, "reason");
    else if ((n = ex(s, "UPDATE grants SET revoked_at_ms = COALESCE(revoked_at_ms, ?),"
                        " revoke_reason = COALESCE(?, revoke_reason) WHERE ulid = ?", "iss", now_ms(), why, g)) < 0)
        dbfail(s, st);
    else if (n == 0) notfound(s, st, "grant", g);
    leave(s, st, "revoke_grant", "grants", pj("grant_ulid", g, "reason", why), -1, NULL);
    r_done(&r);
}

/* ---------------------------------------------------------------- pending events */
PUB RustBuffer M(list_pending)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    W w = {0};
    int n = 0, rc = SQLITE_ERROR;
    sqlite3_stmt *e = q(s, "SELECT ulid, submitted_at_ms, submitting_grant_ulid, status, reviewed_at_ms, rejection_reason,"
                           " COALESCE(expires_at_ms, submitted_at_ms + 604800000), timestamp_ms, duration_ms, event_type,"
                           " notes, channels_json, CASE WHEN submitting_grant_ulid IS NOT NULL"
                           " THEN 'grant:' || submitting_grant_ulid END"
                           " FROM pending_events WHERE status = 'pending' ORDER BY submitted_at_ms DESC, ulid DESC", "");
    w_i32(&w, 0);
    while (e && (rc = sqlite3_step(e)) == SQLITE_ROW) {
        wc_str(&w, e, 0); w_i64(&w, ci(e, 1)); wc_ostr(&w, e, 2); wc_str(&w, e, 3);
        w_oi64(&w, coi(e, 4)); wc_ostr(&w, e, 5); w_i64(&w, ci(e, 6));
        /* the EventDto it would become */
        wc_str(&w, e, 0); w_i64(&w, ci(e, 7)); w_oi64(&w, coi(e, 8)); wc_str(&w, e, 9);
        if (w_channels(&w, q(s, CH_FROM_JSON, "s", cnull(e, 11) ? "{}" : ct(e, 11)))) { rc = SQLITE_ERROR; break; }
        wc_ostr(&w, e, 10); wc_ostr(&w, e, 12); w_u8(&w, 0); w_u8(&w, 1);
        n++;
    }
    if (rc != SQLITE_DONE) dbfail(s, st);
    sqlite3_finalize(e);
    if (!st->code) w_patch32(&w, 0, n);
    leave(s, st, "list_pending", "pending", NULL, st->code ? -1 : n, NULL);
    return done_buf(st, &w);
}

/* loads a pending row; NotFound / InvalidInput("not_pending") when it cannot be reviewed */
static int pending_row(Store *s, RustCallStatus *st, R *a, const char *id, const char **grant, const char **type, const char **json) {
    sqlite3_stmt *e = q(s, "SELECT status, submitting_grant_ulid, event_type, channels_json FROM pending_events WHERE ulid = ?", "s", id);
    int rc = e ? sqlite3_step(e) : SQLITE_ERROR;
    if (rc == SQLITE_ROW && strcmp(ct(e, 0) ? ct(e, 0) : "", "pending") != 0)
        fail(s, st, E_INVALID, "not_pending", "pending event %s is already %s", id, ct(e, 0) ? ct(e, 0) : "reviewed");
    else if (rc == SQLITE_ROW) {
        *grant = cnull(e, 1) ? NULL : r_bytes(a, ct(e, 1), strlen(ct(e, 1)));
        *type = r_bytes(a, ct(e, 2) ? ct(e, 2) : "", ct(e, 2) ? strlen(ct(e, 2)) : 0);
        *json = cnull(e, 3) ? "{}" : r_bytes(a, ct(e, 3), strlen(ct(e, 3)));
    } else if (rc == SQLITE_DONE) notfound(s, st, "pending event", id);
    else dbfail(s, st);
    sqlite3_finalize(e);
    return st->code ? -1 : 0;
}

PUB void M(approve_pending)(void *p, RustBuffer pid, int8_t also_auto, RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    const char *id = r_arg(&a, pid), *grant = NULL, *type = NULL, *json = NULL;
    if (!pending_row(s, st, &a, id, &grant, &type, &json)) {
        int64_t now = now_ms();
        if (ex(s, "BEGIN IMMEDIATE", "") < 0 ||
            ex(s, "INSERT INTO events(ulid, timestamp_ms, duration_ms, event_type, notes, source, top_level)"
                  " SELECT ulid, timestamp_ms, duration_ms, event_type, notes,"
                  " 'grant:' || COALESCE(submitting_grant_ulid, 'unknown'), 1 FROM pending_events WHERE ulid = ?", "s", id) < 0 ||
            ex(s, "INSERT INTO event_channels(event_ulid, " CH_COLS ", seq) SELECT ?, * FROM (" CH_FROM_JSON ")", "ss", id, json) < 0 ||
            ex(s, "UPDATE pending_events SET status = 'approved', reviewed_at_ms = ? WHERE ulid = ?", "is", now, id) < 0 ||
            (also_auto && grant &&
             ex(s, "INSERT INTO grant_rules(grant_ulid, rule_kind, seq, event_type) SELECT ?1, 'auto_approve',"
                   " (SELECT COALESCE(MAX(seq), -1) + 1 FROM grant_rules WHERE grant_ulid = ?1 AND rule_kind = 'auto_approve'), ?2"
                   " WHERE EXISTS (SELECT 1 FROM grants WHERE ulid = ?1) AND NOT EXISTS (SELECT 1 FROM grant_rules"
                   " WHERE grant_ulid = ?1 AND rule_kind = 'auto_approve' AND event_type = ?2)", "ss", grant, type) < 0) ||
            ex(s, "COMMIT", "") < 0)
            dbfail(s, st);
    }
    leave(s, st, "approve_pending", "pending", pj("pending_ulid", id, "event_type", type), -1, NULL);
    r_done(&a);
}

PUB void M(reject_pending)(void *p, RustBuffer pid, RustBuffer reason, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(reason);
    const char *id = r_arg(&r, pid), *why = r_ostr(&r), *grant, *type = NULL, *json;
    if (r.bad || r.pos != r.len) decodefail(s, st, "reason");
    else if (!pending_row(s, st, &r, id, &grant, &type, &json) &&
             ex(s, "UPDATE pending_events SET status = 'rejected', reviewed_at_ms = ?, rejection_reason = ? WHERE ulid = ?",
                "iss", now_ms(), why, id) < 0)
        dbfail(s, st);
    leave(s, st, "reject_pending", "pending", pj("pending_ulid", id, "reason", why), -1, NULL);
    r_done(&r);
}

/* ---------------------------------------------------------------- cases */
#define CASE_COLS "ulid, case_type, case_label, started_at_ms, ended_at_ms, parent_case_ulid, predecessor_case_ulid," \
    " opening_authority_grant_ulid, inactivity_close_after_h, COALESCE(last_activity_at_ms, ended_at_ms, started_at_ms)"
static void w_case(W *w, sqlite3_stmt *c) {
    wc_str(w, c, 0); wc_str(w, c, 1); wc_ostr(w, c, 2); w_i64(w, ci(c, 3)); w_oi64(w, coi(c, 4));
    wc_ostr(w, c, 5); wc_ostr(w, c, 6); wc_ostr(w, c, 7);
    w_u8(w, !cnull(c, 8));
    if (!cnull(c, 8)) w_i32(w, (int32_t)ci(c, 8));
    w_i64(w, ci(c, 9));
}
static int case_exists(Store *s, RustCallStatus *st, const char *id) {
    sqlite3_stmt *c = q(s, "SELECT 1 FROM cases WHERE ulid = ?", "s", id);
    int rc = c ? sqlite3_step(c) : SQLITE_ERROR;
    sqlite3_finalize(c);
    if (rc == SQLITE_DONE) return notfound(s, st, "case", id);
    return rc == SQLITE_ROW ? 0 : dbfail(s, st);
}

PUB RustBuffer M(list_cases)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    int n = 0;
    int32_t state = r_tag(&r) ? r_i32(&r) : 0; /* 0 = all, 1 = OPEN, 2 = CLOSED */
    if (r.bad || r.pos != r.len || state < 0 || state > 2) decodefail(s, st, "CaseStateDto");
    else {
        sqlite3_stmt *c = q(s, "SELECT " CASE_COLS " FROM cases WHERE ?1 = 0 OR (?1 = 1 AND ended_at_ms IS NULL)"
                               " OR (?1 = 2 AND ended_at_ms IS NOT NULL) ORDER BY started_at_ms DESC, ulid DESC",
                            "i", (int64_t)state);
        int rc = SQLITE_ERROR;
        w_i32(&w, 0);
        while (c && (rc = sqlite3_step(c)) == SQLITE_ROW) { w_case(&w, c); n++; }
        if (rc != SQLITE_DONE) dbfail(s, st);
        sqlite3_finalize(c);
        if (!st->code) w_patch32(&w, 0, n);
    }
    r_done(&r);
    leave(s, st, "list_cases", "cases", pj("state", state == 1 ? "open" : state == 2 ? "closed" : NULL, NULL, NULL),
          st->code ? -1 : n, NULL);
    return done_buf(st, &w);
}

#define AUDIT_COLS "ts_ms, actor_type, action, query_kind, query_params_json, rows_returned, rows_filtered, result, reason"
static int w_audit_rows(W *w, sqlite3_stmt *a, int *n) {
    int rc = SQLITE_ERROR;
    size_t at = w->len;
    w_i32(w, 0);
    while (a && (rc = sqlite3_step(a)) == SQLITE_ROW) {
        w_i64(w, ci(a, 0)); wc_str(w, a, 1); wc_str(w, a, 2); wc_ostr(w, a, 3); wc_ostr(w, a, 4);
        w_oi64(w, coi(a, 5)); w_oi64(w, coi(a, 6)); wc_str(w, a, 7); wc_ostr(w, a, 8);
        (*n)++;
    }
    w_patch32(w, at, *n);
    sqlite3_finalize(a);
    return rc == SQLITE_DONE ? 0 : -1;
}

PUB RustBuffer M(get_case)(void *p, RustBuffer cid, RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    W w = {0};
    const char *id = r_arg(&a, cid);
    int n = 0;
    sqlite3_stmt *c = q(s, "SELECT " CASE_COLS " FROM cases WHERE ulid = ?", "s", id);
    int rc = c ? sqlite3_step(c) : SQLITE_ERROR;
    if (rc == SQLITE_DONE) notfound(s, st, "case", id);
    else if (rc != SQLITE_ROW) dbfail(s, st);
    else {
        w_case(&w, c);
        if (w_audit_rows(&w, q(s, "SELECT " AUDIT_COLS " FROM audit WHERE case_ulid = ? ORDER BY ts_ms DESC, id DESC", "s", id), &n))
            dbfail(s, st);
    }
    sqlite3_finalize(c);
    leave(s, st, "get_case", "cases", pj("case_ulid", id, NULL, NULL), st->code ? -1 : 1, id);
    r_done(&a);
    return done_buf(st, &w);
}

PUB void M(force_close_case)(void *p, RustBuffer cid, RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    const char *id = r_arg(&a, cid);
    int64_t now = now_ms();
    if (!case_exists(s, st, id) &&
        ex(s, "UPDATE cases SET ended_at_ms = ?1, last_activity_at_ms = ?1 WHERE ulid = ?2 AND ended_at_ms IS NULL", "is", now, id) < 0)
        dbfail(s, st);
    leave(s, st, "force_close_case", "cases", pj("case_ulid", id, NULL, NULL), -1, id);
    r_done(&a);
}

PUB RustBuffer M(issue_retrospective_grant)(void *p, RustBuffer cid, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    char *params = NULL;
    const char *id = r_arg(&r, cid);
    if (!case_exists(s, st, id)) make_grant(s, st, &r, id, &w, &params);
    if (!params) params = pj("case_ulid", id, NULL, NULL);
    leave(s, st, "issue_retrospective_grant", "grants", params, -1, id);
    r_done(&r);
    return done_buf(st, &w);
}

/* ---------------------------------------------------------------- audit */
PUB RustBuffer M(audit_query)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    W w = {0};
    int n = 0;
    OI from = r_oi64(&r), to = r_oi64(&r);
    const char *actor = r_ostr(&r), *action = r_ostr(&r), *result = r_ostr(&r);
    OI lim = r_oi64(&r);
    if (r.bad || r.pos != r.len) decodefail(s, st, "AuditFilterDto");
    else if (w_audit_rows(&w, q(s, "SELECT " AUDIT_COLS " FROM audit WHERE (?1 IS NULL OR ts_ms >= ?1)"
                                   " AND (?2 IS NULL OR ts_ms <= ?2) AND (?3 IS NULL OR actor_type = ?3)"
                                   " AND (?4 IS NULL OR action = ?4) AND (?5 IS NULL OR result = ?5)"
                                   " ORDER BY ts_ms DESC, id DESC LIMIT ?6", "oosssi",
                                from, to, actor, action, result, lim.has && lim.v >= 0 ? lim.v : (int64_t)-1), &n))
        dbfail(s, st);
    r_done(&r);
    leave(s, st, NULL, NULL, NULL, -1, NULL); /* audit_query is not audited */
    return done_buf(st, &w);
}

/* ---------------------------------------------------------------- emergency config */
/* walks an EmergencyConfigDto; returns 0 when it is well formed and fills the whole buffer */
static int r_emergency(R *r) {
    r_u8(r); r_u8(r); r_i32(r); r_str(r); r_str(r); r_i32(r);
    for (int k = 0; k < 2; k++) {
        int32_t n = r_count(r);
        for (int32_t i = 0; i < n && !r->bad; i++) r_str(r);
    }
    r_u8(r);
    int32_t n = r_count(r);
    for (int32_t i = 0; i < n && !r->bad; i++) { r_str(r); r_ostr(r); r_ostr(r); r_u8(r); }
    r_u8(r); r_i64(r);
    return r->bad || r->pos != r->len ? -1 : 0;
}

PUB RustBuffer M(get_emergency_config)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    W w = {0};
    sqlite3_stmt *c = q(s, "SELECT value FROM meta WHERE key = 'emergency_config'", "");
    int rc = c ? sqlite3_step(c) : SQLITE_ERROR;
    if (rc == SQLITE_ROW) w_raw(&w, sqlite3_column_blob(c, 0), (size_t)sqlite3_column_bytes(c, 0));
    else if (rc == SQLITE_DONE) { /* never saved: the defaults */
        w_u8(&w, 0); w_u8(&w, 0); w_i32(&w, 30); w_str(&w, "allow"); w_str(&w, "basic_only"); w_i32(&w, 24);
        w_i32(&w, 0);
        w_i32(&w, 1); w_str(&w, "general");
        w_u8(&w, 0);
        w_i32(&w, 1); w_str(&w, "OHD Project root"); w_ostr(&w, "global"); w_ostr(&w, NULL); w_u8(&w, 1);
        w_u8(&w, 0); w_i64(&w, 0);
    } else dbfail(s, st);
    sqlite3_finalize(c);
    leave(s, st, "get_emergency_config", "emergency", NULL, st->code ? -1 : 1, NULL);
    return done_buf(st, &w);
}

PUB void M(set_emergency_config)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p);
    R r = rd(in);
    if (r_emergency(&r) || r.len < 8) decodefail(s, st, "EmergencyConfigDto");
    else {
        W w = {0};
        w_raw(&w, r.p, r.len - 8); /* updatedAtMs is the last field: replaced by now */
        w_i64(&w, now_ms());
        if (ex(s, "INSERT OR REPLACE INTO meta(key, value) VALUES ('emergency_config', ?)", "b", w.p, (int)w.len) < 0)
            dbfail(s, st);
        free(w.p);
    }
    r_done(&r);
    leave(s, st, "set_emergency_config", "emergency", NULL, -1, NULL);
}

/* ---------------------------------------------------------------- signers */
#define SIGNER_COLS "signer_kid, signer_label, sig_alg, public_key_pem, registered_at_ms, revoked_at_ms"
static void w_signer(W *w, sqlite3_stmt *g) {
    wc_str(w, g, 0); wc_str(w, g, 1); wc_str(w, g, 2); wc_str(w, g, 3); w_i64(w, ci(g, 4)); w_oi64(w, coi(g, 5));
}

PUB RustBuffer M(register_signer)(void *p, RustBuffer kid_b, RustBuffer label_b, RustBuffer alg_b, RustBuffer pem_b,
                                  RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    W w = {0};
    const char *kid = r_arg(&a, kid_b), *label = r_arg(&a, label_b), *alg = r_arg(&a, alg_b), *pem = r_arg(&a, pem_b);
    sqlite3_stmt *g = NULL;
    if (blank(kid)) fail(s, st, E_INVALID, "empty_signer_kid", "signer_kid must not be empty");
    else if (blank(pem)) fail(s, st, E_INVALID, "empty_public_key", "public_key_pem must not be empty");
    else if (!(g = q(s, "SELECT 1 FROM signers WHERE signer_kid = ?", "s", kid))) dbfail(s, st);
    else if (sqlite3_step(g) == SQLITE_ROW) fail(s, st, E_INVALID, "signer_exists", "signer %s is already registered", kid);
    else if (ex(s, "INSERT INTO signers(" SIGNER_COLS ") VALUES (?, ?, ?, ?, ?, NULL)", "ssssi", kid, label, alg, pem, now_ms()) < 0)
        dbfail(s, st);
    sqlite3_finalize(g);
    if (!st->code) {
        g = q(s, "SELECT " SIGNER_COLS " FROM signers WHERE signer_kid = ?", "s", kid);
        if (g && sqlite3_step(g) == SQLITE_ROW) w_signer(&w, g); else dbfail(s, st);
        sqlite3_finalize(g);
    }
    leave(s, st, "register_signer", "signers", pj("signer_kid", kid, "sig_alg", alg), -1, NULL);
    r_done(&a);
    return done_buf(st, &w);
}

PUB RustBuffer M(list_signers)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    W w = {0};
    int n = 0, rc = SQLITE_ERROR;
    sqlite3_stmt *g = q(s, "SELECT " SIGNER_COLS " FROM signers ORDER BY registered_at_ms DESC, signer_kid", "");
    w_i32(&w, 0);
    while (g && (rc = sqlite3_step(g)) == SQLITE_ROW) { w_signer(&w, g); n++; }
    if (rc != SQLITE_DONE) dbfail(s, st);
    sqlite3_finalize(g);
    if (!st->code) w_patch32(&w, 0, n);
    leave(s, st, "list_signers", "signers", NULL, st->code ? -1 : n, NULL);
    return done_buf(st, &w);
}

PUB void M(revoke_signer)(void *p, RustBuffer kid_b, RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    const char *kid = r_arg(&a, kid_b);
    int64_t n = ex(s, "UPDATE signers SET revoked_at_ms = COALESCE(revoked_at_ms, ?) WHERE signer_kid = ?", "is", now_ms(), kid);
    if (n < 0) dbfail(s, st);
    else if (n == 0) notfound(s, st, "signer", kid);
    leave(s, st, "revoke_signer", "signers", pj("signer_kid", kid, NULL, NULL), -1, NULL);
    r_done(&a);
}

/* ---------------------------------------------------------------- export */
static const char *EXPORT_SQL =
    "SELECT json_object('format', 'ohd-stub-export/1', 'exported_at_ms', ?1,"
    " 'user_ulid', (SELECT value FROM meta WHERE key = 'user_ulid'),"
    " 'events', json((SELECT json_group_array(json_object('ulid', e.ulid, 'timestamp_ms', e.timestamp_ms,"
    "   'duration_ms', e.duration_ms, 'tz_offset_minutes', e.tz_offset_minutes, 'tz_name', e.tz_name,"
    "   'event_type', e.event_type, 'source', e.source, 'source_id', e.source_id, 'device_id', e.device_id,"
    "   'app_name', e.app_name, 'app_version', e.app_version, 'notes', e.notes,"
    "   'top_level', json(CASE e.top_level WHEN 0 THEN 'false' ELSE 'true' END),"
    "   'deleted_at_ms', e.deleted_at_ms, 'channels', " CH_JSON "))"
    "   FROM (SELECT * FROM events ORDER BY timestamp_ms, ulid) e)),"
    " 'grants', json((SELECT json_group_array(json_object('ulid', g.ulid, 'grantee_label', g.grantee_label,"
    "   'grantee_kind', g.grantee_kind, 'purpose', g.purpose, 'created_at_ms', g.created_at_ms,"
    "   'expires_at_ms', g.expires_at_ms, 'revoked_at_ms', g.revoked_at_ms, 'revoke_reason', g.revoke_reason,"
    "   'default_action', g.default_action, 'approval_mode', g.approval_mode,"
    "   'aggregation_only', json(CASE g.aggregation_only WHEN 0 THEN 'false' ELSE 'true' END),"
    "   'strip_notes', json(CASE g.strip_notes WHEN 0 THEN 'false' ELSE 'true' END),"
    "   'notify_on_access', json(CASE g.notify_on_access WHEN 0 THEN 'false' ELSE 'true' END),"
    "   'case_ulid', g.case_ulid,"
    "   'rules', json((SELECT json_group_array(json_object('kind', r.rule_kind, 'event_type', r.event_type,"
    "     'channel_path', r.channel_path, 'sensitivity_class', r.sensitivity_class, 'effect', r.effect))"
    "     FROM grant_rules r WHERE r.grant_ulid = g.ulid))))"
    "   FROM (SELECT * FROM grants ORDER BY created_at_ms, ulid) g)),"
    " 'pending', json((SELECT json_group_array(json_object('ulid', ulid, 'submitting_grant_ulid', submitting_grant_ulid,"
    "   'submitted_at_ms', submitted_at_ms, 'event_type', event_type, 'timestamp_ms', timestamp_ms,"
    "   'duration_ms', duration_ms, 'notes', notes, 'channels',"
    "   CASE WHEN json_valid(channels_json) THEN json(channels_json) ELSE channels_json END,"
    "   'status', status, 'reviewed_at_ms', reviewed_at_ms, 'rejection_reason', rejection_reason,"
    "   'expires_at_ms', expires_at_ms)) FROM (SELECT * FROM pending_events ORDER BY submitted_at_ms, ulid))),"
    " 'cases', json((SELECT json_group_array(json_object('ulid', ulid, 'case_type', case_type, 'case_label', case_label,"
    "   'started_at_ms', started_at_ms, 'ended_at_ms', ended_at_ms, 'parent_case_ulid', parent_case_ulid,"
    "   'predecessor_case_ulid', predecessor_case_ulid, 'opening_authority_grant_ulid', opening_authority_grant_ulid,"
    "   'inactivity_close_after_h', inactivity_close_after_h, 'last_activity_at_ms', last_activity_at_ms))"
    "   FROM (SELECT * FROM cases ORDER BY started_at_ms, ulid))),"
    " 'signers', json((SELECT json_group_array(json_object('signer_kid', signer_kid, 'signer_label', signer_label,"
    "   'sig_alg', sig_alg, 'public_key_pem', public_key_pem, 'registered_at_ms', registered_at_ms,"
    "   'revoked_at_ms', revoked_at_ms)) FROM (SELECT * FROM signers ORDER BY registered_at_ms, signer_kid))),"
    " 'audit', json((SELECT json_group_array(json_object('ts_ms', ts_ms, 'actor_type', actor_type, 'action', action,"
    "   'query_kind', query_kind, 'query_params_json', query_params_json, 'rows_returned', rows_returned,"
    "   'rows_filtered', rows_filtered, 'result', result, 'reason', reason, 'case_ulid', case_ulid))"
    "   FROM (SELECT * FROM audit ORDER BY id))))";

PUB RustBuffer M(export_all)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    W w = {0};
    sqlite3_stmt *x = q(s, EXPORT_SQL, "i", now_ms());
    if (x && sqlite3_step(x) == SQLITE_ROW) { /* ByteArray: i32 length + bytes */
        w_i32(&w, sqlite3_column_bytes(x, 0));
        w_raw(&w, sqlite3_column_text(x, 0), (size_t)sqlite3_column_bytes(x, 0));
    } else dbfail(s, st);
    sqlite3_finalize(x);
    leave(s, st, "export_all", "export", NULL, st->code ? -1 : 1, NULL);
    return done_buf(st, &w);
}

/* ---------------------------------------------------------------- assistant tools */
static const char *TOOLS_JSON =
    "[{\"name\":\"count_events\",\"description\":\"Count the user's stored (not deleted) events, optionally of one"
    " event type and within a time range (epoch milliseconds, both ends inclusive).\",\"input_schema\":{\"type\":"
    "\"object\",\"properties\":{\"event_type\":{\"type\":\"string\",\"description\":\"e.g. measurement.glucose\"},"
    "\"from_ms\":{\"type\":\"integer\"},\"to_ms\":{\"type\":\"integer\"}}}},"
    "{\"name\":\"query_events\",\"description\":\"List the user's most recent stored events, newest first, with their"
    " channel values; optionally of one event type and within a time range (epoch ms, inclusive).\",\"input_schema\":"
    "{\"type\":\"object\",\"properties\":{\"event_type\":{\"type\":\"string\"},\"limit\":{\"type\":\"integer\","
    "\"description\":\"max events, default 50\"},\"from_ms\":{\"type\":\"integer\"},\"to_ms\":{\"type\":\"integer\"}}}}]";

PUB RustBuffer M(list_tools)(void *p, RustCallStatus *st) {
    Store *s = enter(p);
    leave(s, st, NULL, NULL, NULL, -1, NULL); /* a static catalogue, reads no data: not audited */
    return str_buf(TOOLS_JSON);
}

/* executeTool declares no error type: bad input and unknown tools give {"error": ...} (status 0);
 * only an internal SQLite failure gives status 2. The input is read with SQLite's json_extract. */
PUB RustBuffer M(execute_tool)(void *p, RustBuffer name_b, RustBuffer in_b, RustCallStatus *st) {
    Store *s = enter(p);
    R a = {0};
    W w = {0}, tj = {0};
    const char *name = r_arg(&a, name_b), *in = r_arg(&a, in_b);
    int rows = -1, is_count = !strcmp(name, "count_events"), is_query = !strcmp(name, "query_events");
    if (blank(in)) in = "{}";
    sqlite3_stmt *j = q(s, "WITH j(x) AS (SELECT CASE WHEN json_valid(?1) THEN ?1 ELSE 'null' END)"
                           " SELECT json_type(x) = 'object', json_extract(x, '$.event_type'), json_extract(x, '$.from_ms'),"
                           " json_extract(x, '$.to_ms'), json_extract(x, '$.limit') FROM j", "s", in);
    if (!is_count && !is_query) {
        char msg[300];
        snprintf(msg, sizeof msg, "unknown tool %s", name);
        w_puts(&w, "{\"error\":"); w_jstr(&w, msg); w_u8(&w, '}');
        s->rejected = 1;
        snprintf(s->err, sizeof s->err, "%s", msg);
    } else if (!j || sqlite3_step(j) != SQLITE_ROW) {
        snprintf(s->err, sizeof s->err, "%s", sqlite3_errmsg(s->db));
        panic_msg(st, s->err);
    } else if (!ci(j, 0)) {
        w_puts(&w, "{\"error\":\"input must be a JSON object\"}");
        s->rejected = 1;
        strcpy(s->err, "input must be a JSON object");
    } else {
        Filter f = {NONE, NONE, NONE, NULL, "[]", NULL, "[]", 0};
        f.from = coi(j, 2);
        f.to = coi(j, 3);
        f.limit = is_query ? (cnull(j, 4) ? some(50) : coi(j, 4)) : NONE;
        w_u8(&tj, '[');
        if (!cnull(j, 1)) w_jstr(&tj, ct(j, 1));
        w_u8(&tj, ']');
        f.in = w_cstr(&tj);
        if (is_count) {
            int64_t n = count_filter(s, &f);
            char b[64];
            snprintf(b, sizeof b, "{\"count\":%lld}", (long long)n);
            if (n >= 0) { w_puts(&w, b); rows = 1; }
        } else {
            sqlite3_stmt *e = q_filter(s, "SELECT json_object('events', json(x.a)), json_array_length(x.a) FROM"
                                          " (SELECT json_group_array(json_object('ulid', e.ulid, 'timestamp_ms', e.timestamp_ms,"
                                          " 'event_type', e.event_type, 'channels', " CH_JSON ")) AS a"
                                          " FROM (SELECT e.* FROM events e", ") e) x", &f);
            if (e && sqlite3_step(e) == SQLITE_ROW) { w_puts(&w, ct(e, 0)); rows = (int)ci(e, 1); }
            sqlite3_finalize(e);
        }
        if (rows < 0) { snprintf(s->err, sizeof s->err, "%s", sqlite3_errmsg(s->db)); panic_msg(st, s->err); }
    }
    sqlite3_finalize(j);
    char *params = pj("tool", name, "input", in);
    leave(s, st, "execute_tool", "tool", params, rows, NULL);
    r_done(&a);
    free(tj.p);
    if (st->code) { free(w.p); return NOBUF; }
    return rb_from(&w);
}
