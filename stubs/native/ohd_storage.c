/*
 * ohd_storage.c -- stand-in for libohd_storage_bindings.so, the outside native OHD store (UniFFI ABI,
 * data in a plain SQLite >= 3.38 file, not encrypted). Tables that can be filled by hand (sqlite3 <file>):
 *
 *   pending_events  -- events submitted through a grant that wait for the user's review
 *     ulid                  TEXT PRIMARY KEY  (optional; 26 random hex chars when omitted)
 *     submitting_grant_ulid TEXT     grant that submitted it (may be NULL)
 *     submitted_at_ms       INTEGER  default: now
 *     event_type            TEXT NOT NULL, e.g. 'measurement.glucose'
 *     timestamp_ms          INTEGER  default: now
 *     duration_ms, notes    INTEGER, TEXT; optional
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
 *     ulid                     TEXT PRIMARY KEY (optional; random hex when omitted)
 *     case_type                TEXT NOT NULL, e.g. 'emergency'
 *     case_label               TEXT     optional
 *     started_at_ms            INTEGER  default: now
 *     ended_at_ms              INTEGER  NULL = open, set = closed
 *     parent_case_ulid, predecessor_case_ulid, opening_authority_grant_ulid  TEXT  optional
 *     inactivity_close_after_h INTEGER  optional
 *     last_activity_at_ms      INTEGER  optional; falls back to ended_at_ms, then started_at_ms
 *   e.g. INSERT INTO cases(case_type, case_label) VALUES ('emergency', 'Ambulance 12');
 *   getCase lists the audit rows whose case_ulid column equals the case's ulid.
 *
 * Every data method writes an audit row (actor_type 'self', action = snake_case method name).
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
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

#define PUB __attribute__((visibility("default")))
#define FN(name) uniffi_ohd_storage_bindings_fn_##name
#define M(name) FN(method_ohdstorage_##name)

typedef struct { int has; int64_t v; } OI; /* optional integer */
static const OI NONE = {0, 0};
static OI some(int64_t v) { return (OI){1, v}; }
static int64_t lim_of(OI o) { return o.has && o.v >= 0 ? o.v : -1; } /* SQL LIMIT: null/negative = all */

static int64_t now_ms(void) { struct timespec t; clock_gettime(CLOCK_REALTIME, &t); return (int64_t)t.tv_sec * 1000 + t.tv_nsec / 1000000; }

/* ---- writer (big-endian) */
typedef struct { uint8_t *p; size_t len, cap; } W;

static void w_raw(W *w, const void *d, size_t n) {
    if (w->len + n + 1 > w->cap) {
        size_t c = w->cap ? w->cap : 256;
        while (c < w->len + n + 1) c *= 2;
        if (!(w->p = realloc(w->p, c))) abort();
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
static void w_patch32(W *w, size_t at, int32_t v) { size_t n = w->len; w->len = at; w_i32(w, v); w->len = n; }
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
static void w_joi(W *w, OI o) { char b[32] = "null"; if (o.has) snprintf(b, sizeof b, "%lld", (long long)o.v); w_puts(w, b); }
static void jk(W *w, const char *k) { w_u8(w, w->len ? ',' : '{'); w_jstr(w, k); w_u8(w, ':'); } /* next JSON key */
static char *w_cstr(W *w) { w_raw(w, "", 0); w->p[w->len] = 0; return (char *)w->p; }
static RustBuffer rb_from(W *w) {
    w_raw(w, "", 0); /* non-NULL data */
    return (RustBuffer){(int64_t)w->cap, (int64_t)w->len, w->p};
}

/* sqlite column -> wire */
static const char *ct(sqlite3_stmt *s, int i) { return (const char *)sqlite3_column_text(s, i); }
static int cnull(sqlite3_stmt *s, int i) { return sqlite3_column_type(s, i) == SQLITE_NULL; }
static int64_t ci(sqlite3_stmt *s, int i) { return sqlite3_column_int64(s, i); }
static OI coi(sqlite3_stmt *s, int i) { return cnull(s, i) ? NONE : some(ci(s, i)); }
static void wc_str(W *w, sqlite3_stmt *s, int i) { const char *t = ct(s, i); w_strn(w, t ? t : "", t ? (size_t)sqlite3_column_bytes(s, i) : 0); }
static int wc_has(W *w, sqlite3_stmt *s, int i) { int h = !cnull(s, i); w_u8(w, h); return h; } /* Option tag */
static void wc_ostr(W *w, sqlite3_stmt *s, int i) { if (wc_has(w, s, i)) wc_str(w, s, i); }
static void wc_oi64(W *w, sqlite3_stmt *s, int i) { if (wc_has(w, s, i)) w_i64(w, ci(s, i)); }
static void wc_oi32(W *w, sqlite3_stmt *s, int i) { if (wc_has(w, s, i)) w_i32(w, (int32_t)ci(s, i)); }

/* ---- reader (big-endian); strings live in an arena (r_done) */
typedef struct { const uint8_t *p; size_t len, pos; int bad; uint8_t *own; char **keep; size_t nkeep; } R;

static R rd(RustBuffer b) { R r = {0}; r.p = r.own = b.data; r.len = b.data ? (size_t)b.len : 0; return r; }
static void r_done(R *r) { for (size_t i = 0; i < r->nkeep; i++) free(r->keep[i]); free(r->keep); free(r->own); }
static int r_bad(R *r) { return r->bad || r->pos != r->len; } /* malformed or not fully read */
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
static const char *r_dup(R *r, const char *s) { return s ? r_bytes(r, s, strlen(s)) : NULL; }
static const char *r_str(R *r) {
    int32_t n = r_i32(r);
    const uint8_t *q = n >= 0 ? r_take(r, (size_t)n) : NULL;
    if (!q) { r->bad = 1; return ""; }
    return r_bytes(r, q, (size_t)n);
}
static const char *r_ostr(R *r) { return r_tag(r) ? r_str(r) : NULL; }
static OI r_oi64(R *r) { return r_tag(r) ? some(r_i64(r)) : NONE; }
static OI r_oi32(R *r) { return r_tag(r) ? some(r_i32(r)) : NONE; }
static int32_t r_count(R *r) { /* sequence length (each item takes >= 1 byte) */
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
static const char *r_arg(R *arena, RustBuffer b) { /* a String argument (bare UTF-8); frees b */
    const char *s = r_bytes(arena, b.data ? b.data : (const uint8_t *)"", b.data ? (size_t)b.len : 0);
    free(b.data);
    return s;
}
static int blank(const char *s) { for (; s && *s; s++) if (!isspace((unsigned char)*s)) return 0; return 1; }

/* ---- RustBuffer exports, contract and checksums */
static void panic_msg(RustCallStatus *st, const char *msg) { W w = {0}; w_puts(&w, msg); st->code = 2; st->error_buf = rb_from(&w); }
PUB RustBuffer ffi_ohd_storage_bindings_rustbuffer_alloc(int64_t size, RustCallStatus *st) {
    RustBuffer b = {0, 0, NULL};
    if (size < 0 || !(b.data = calloc(1, size ? (size_t)size : 1))) panic_msg(st, "rustbuffer_alloc failed");
    else b.capacity = b.len = size;
    return b;
}
PUB void ffi_ohd_storage_bindings_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void)st; free(b.data); }

PUB uint32_t ffi_ohd_storage_bindings_uniffi_contract_version(void) { return 26; }
#define CK(name, v) PUB int16_t uniffi_ohd_storage_bindings_checksum_##name(void) { return (int16_t)(v); }
#define CKM(name, v) CK(method_ohdstorage_##name, v)
CK(func_format_version, 5720)
CK(func_protocol_version, 4198)
CK(func_storage_version, -1809)
CKM(approve_pending, 16766)
CKM(audit_query, -15939)
CKM(count_events, -26191)
CKM(create_grant, -30153)
CKM(execute_tool, -31626)
CKM(export_all, 17521)
CKM(force_close_case, -19452)
CKM(format_version, 18787)
CKM(get_case, -27097)
CKM(get_emergency_config, -6247)
CKM(issue_retrospective_grant, 1312)
CKM(issue_self_session_token, 12982)
CKM(list_cases, 6797)
CKM(list_grants, 2692)
CKM(list_pending, 27179)
CKM(list_signers, 26209)
CKM(list_tools, -4347)
CKM(path, -31461)
CKM(protocol_version, 3099)
CKM(put_event, 20596)
CKM(query_events, -24712)
CKM(register_signer, -4416)
CKM(reject_pending, -26589)
CKM(revoke_grant, -10353)
CKM(revoke_signer, -4837)
CKM(set_emergency_config, -19974)
CKM(soft_delete_events_before, 12261)
CKM(update_grant, -30371)
CKM(user_ulid, 8984)
CK(constructor_ohdstorage_create, 9674)
CK(constructor_ohdstorage_open, 28039)

/* ---- ids, tokens, hashing */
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
/* ULID: ms time + 80 random bits counted up within a ms, so they sort by creation */
static void new_ulid(char out[27]) {
    static const char A[] = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    static int64_t last;
    static uint8_t lr[10];
    uint8_t b[10];
    pthread_mutex_lock(&ulid_mu);
    int64_t t = now_ms();
    if (t <= last) { t = last; for (int i = 9; i >= 0 && ++lr[i] == 0; i--) ; }
    else { last = t; rnd(lr, 10); }
    memcpy(b, lr, 10);
    pthread_mutex_unlock(&ulid_mu);
    for (int i = 9; i >= 0; i--, t >>= 5) out[i] = A[t & 31];
    for (int h = 0; h < 2; h++) {
        uint64_t v = 0;
        for (int i = 0; i < 5; i++) v = v << 8 | b[5 * h + i];
        for (int i = 7; i >= 0; i--, v >>= 5) out[10 + 8 * h + i] = A[v & 31];
    }
    out[26] = 0;
}
static void fnv_hex(const char *s, char out[17]) { /* FNV-1a 64 */
    uint64_t h = 1469598103934665603ULL;
    for (; *s; s++) { h ^= (uint8_t)*s; h *= 1099511628211ULL; }
    snprintf(out, 17, "%016llx", (unsigned long long)h);
}

/* ---- the store object */
typedef struct {
    int refs;
    pthread_mutex_t mu; /* one call at a time per handle */
    sqlite3 *db;
    char *path;
    char user[32];
    RustCallStatus *st; /* the current call: status, */
    R r;                /* argument reader and string arena, */
    W w;                /* result, */
    char err[512];      /* error reason for the audit row, */
    int rejected;       /* refused without error (duplicate, bad tool input) */
} Store;

static void store_free(Store *s) { sqlite3_close_v2(s->db); pthread_mutex_destroy(&s->mu); free(s->path); free(s); }
static void release(Store *s) { if (__atomic_sub_fetch(&s->refs, 1, __ATOMIC_ACQ_REL) == 0) store_free(s); }
PUB void *FN(clone_ohdstorage)(void *p, RustCallStatus *st) { (void)st; __atomic_add_fetch(&((Store *)p)->refs, 1, __ATOMIC_ACQ_REL); return p; }
PUB void FN(free_ohdstorage)(void *p, RustCallStatus *st) { (void)st; if (p) release(p); }

/* prepare + bind; fmt: s = string (NULL binds NULL), i = int64_t, o = OI */
static sqlite3_stmt *q(Store *s, const char *sql, const char *fmt, ...) {
    sqlite3_stmt *st;
    va_list ap;
    if (sqlite3_prepare_v2(s->db, sql, -1, &st, NULL) != SQLITE_OK) return NULL;
    va_start(ap, fmt);
    for (int i = 1; *fmt; fmt++, i++) {
        if (*fmt == 's') sqlite3_bind_text(st, i, va_arg(ap, const char *), -1, SQLITE_TRANSIENT);
        else if (*fmt == 'i') sqlite3_bind_int64(st, i, va_arg(ap, int64_t));
        else if (*fmt == 'o') {
            OI o = va_arg(ap, OI);
            if (o.has) sqlite3_bind_int64(st, i, o.v); else sqlite3_bind_null(st, i);
        }
    }
    va_end(ap);
    return st;
}
static int step(sqlite3_stmt *st) { return st ? sqlite3_step(st) : SQLITE_ERROR; }
static int64_t run(Store *s, sqlite3_stmt *st) { /* to completion; changed rows or -1 */
    int rc;
    while ((rc = step(st)) == SQLITE_ROW) ;
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? sqlite3_changes(s->db) : -1;
}
#define ex(s, ...) run(s, q(s, __VA_ARGS__))

/* ---- errors and call frame */
enum { E_OPEN = 1, E_AUTH, E_INVALID, E_NOTFOUND, E_INTERNAL };

/* status 1 with an OhdError (the first one wins); also the audit reason */
static int fail(Store *s, int tag, const char *code, const char *fmt, ...) {
    RustCallStatus *st = s->st;
    char msg[400];
    va_list ap;
    va_start(ap, fmt); vsnprintf(msg, sizeof msg, fmt, ap); va_end(ap);
    if (st->code) return -1;
    W w = {0};
    w_i32(&w, tag);
    if (tag == E_OPEN) w_str(&w, msg);
    else if (tag != E_NOTFOUND) { w_str(&w, code); w_str(&w, msg); }
    st->code = 1; st->error_buf = rb_from(&w);
    snprintf(s->err, sizeof s->err, "%s%s%s", code ? code : "", code ? ": " : "", msg);
    return -1;
}
static int dbfail(Store *s) { return fail(s, E_INTERNAL, "sqlite", "%s", sqlite3_errmsg(s->db)); }
static int decodefail(Store *s, const char *what) { return fail(s, E_INTERNAL, "decode", "malformed %s argument", what); }
static int notfound(Store *s, const char *what, const char *id) { return fail(s, E_NOTFOUND, "not_found", "%s %s not found", what, id); }
static int invalid(Store *s, const char *code, const char *msg) { return fail(s, E_INVALID, code, "%s", msg); }
static void panic_db(Store *s) { /* status 2 with the SQLite message */
    snprintf(s->err, sizeof s->err, "%s", sqlite3_errmsg(s->db));
    panic_msg(s->st, s->err);
}

static const RustBuffer NOBUF = {0, 0, NULL};
/* starts every method; in = its buffer argument, if any */
static Store *enter(void *p, RustCallStatus *st, RustBuffer in) {
    Store *s = p;
    pthread_mutex_lock(&s->mu);
    s->st = st; s->r = rd(in); s->w = (W){0}; s->err[0] = 0; s->rejected = 0;
    return s;
}
/* ends every method: rollback, audit row unless action is NULL (row counts if rows >= 0 and no
 * error), unlock, release; returns the result (none on error) */
static RustBuffer leave(Store *s, const char *action, const char *kind, char *params, int64_t rows, const char *case_ulid) {
    RustCallStatus *st = s->st;
    RustBuffer b = NOBUF;
    if (!sqlite3_get_autocommit(s->db)) sqlite3_exec(s->db, "ROLLBACK", NULL, NULL, NULL);
    if (action) {
        int counted = rows >= 0 && !st->code;
        ex(s, "INSERT INTO audit(ts_ms, actor_type, action, query_kind, query_params_json, rows_returned, rows_filtered,"
            " result, reason, case_ulid) VALUES (?, 'self', ?, ?, ?, ?, ?, ?, ?, ?)", "isssoosss", now_ms(), action, kind,
            params, counted ? some(rows) : NONE, counted ? some(0) : NONE,
            st->code ? "error" : s->rejected ? "rejected" : "success", s->err[0] ? s->err : NULL, case_ulid);
    }
    free(params);
    r_done(&s->r);
    if (!st->code && s->w.p) b = rb_from(&s->w); else free(s->w.p);
    pthread_mutex_unlock(&s->mu);
    release(s);
    return b;
}
static char *pj(const char *k1, const char *v1, const char *k2, const char *v2) { /* {"k1":"v1","k2":"v2"}, k2 optional */
    W w = {0};
    jk(&w, k1); w_jstr(&w, v1);
    if (k2) { jk(&w, k2); w_jstr(&w, v2); }
    w_u8(&w, '}');
    return w_cstr(&w);
}
/* a Sequence: row() per row of c (finalized here); the count, or -1 after dbfail */
typedef int RowFn(Store *s, W *w, sqlite3_stmt *c);
static int w_rows(Store *s, W *w, sqlite3_stmt *c, RowFn *row) {
    size_t at = w->len;
    int n = 0, rc = SQLITE_ERROR;
    w_i32(w, 0);
    while (c && (rc = sqlite3_step(c)) == SQLITE_ROW && !row(s, w, c)) n++;
    w_patch32(w, at, n);
    if (rc != SQLITE_DONE) dbfail(s);
    sqlite3_finalize(c);
    return rc == SQLITE_DONE ? n : -1;
}

/* ---- open / create */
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
    "COMMIT;";

#define FORMAT_VERSION "1"
#define PROTOCOL_VERSION "ohd/1"
#define STORAGE_VERSION "stub-sqlite-1"

static void *open_store(RustBuffer pb, RustBuffer kb, RustCallStatus *st, int create) {
    Store *s = calloc(1, sizeof *s);
    s->refs = 1; s->st = st;
    pthread_mutex_init(&s->mu, NULL);
    const char *path = r_arg(&s->r, pb), *key = r_arg(&s->r, kb);
    char h[17];
    fnv_hex(key, h);
    int exists = path[0] && access(path, F_OK) == 0;
    if (!path[0]) fail(s, E_OPEN, NULL, "empty path");
    else if (create && exists) fail(s, E_OPEN, NULL, "storage file already exists: %s", path);
    else if (!create && !exists) fail(s, E_OPEN, NULL, "no storage file at %s", path);
    else if (sqlite3_open_v2(path, &s->db, SQLITE_OPEN_READWRITE | (create ? SQLITE_OPEN_CREATE : 0), NULL))
        fail(s, E_OPEN, NULL, "cannot open %s: %s", path, sqlite3_errmsg(s->db));
    else if (create) {
        sqlite3_busy_timeout(s->db, 5000);
        new_ulid(s->user);
        if (sqlite3_exec(s->db, SCHEMA, NULL, NULL, NULL) != SQLITE_OK ||
            ex(s, "INSERT INTO meta(key, value) VALUES ('key_hash', ?), ('user_ulid', ?), ('created_at_ms', ?),"
                " ('storage_version', ?)", "ssis", h, s->user, now_ms(), STORAGE_VERSION) < 0)
            fail(s, E_OPEN, NULL, "cannot create %s: %s", path, sqlite3_errmsg(s->db));
    } else {
        sqlite3_busy_timeout(s->db, 5000);
        sqlite3_stmt *m = q(s, "SELECT (SELECT value FROM meta WHERE key = 'key_hash'),"
            " (SELECT value FROM meta WHERE key = 'user_ulid')", "");
        if (step(m) != SQLITE_ROW || cnull(m, 0) || cnull(m, 1))
            fail(s, E_OPEN, NULL, "not an OHD storage file: %s (%s)", path, sqlite3_errmsg(s->db));
        else if (strcmp(ct(m, 0), h) != 0) fail(s, E_AUTH, "wrong_key", "the key does not match this storage file");
        else snprintf(s->user, sizeof s->user, "%s", ct(m, 1));
        sqlite3_finalize(m);
    }
    s->path = strdup(path);
    if (st->code && create && path[0] && !exists) unlink(path); /* the file this call made */
    r_done(&s->r);
    if (st->code) { store_free(s); s = NULL; }
    return s;
}
PUB void *FN(constructor_ohdstorage_create)(RustBuffer path, RustBuffer key, RustCallStatus *st) { return open_store(path, key, st, 1); }
PUB void *FN(constructor_ohdstorage_open)(RustBuffer path, RustBuffer key, RustCallStatus *st) { return open_store(path, key, st, 0); }

/* ---- plain getters */
static RustBuffer str_buf(const char *s) { W w = {0}; w_puts(&w, s); return rb_from(&w); }
PUB RustBuffer FN(func_format_version)(RustCallStatus *st) { (void)st; return str_buf(FORMAT_VERSION); }
PUB RustBuffer FN(func_protocol_version)(RustCallStatus *st) { (void)st; return str_buf(PROTOCOL_VERSION); }
PUB RustBuffer FN(func_storage_version)(RustCallStatus *st) { (void)st; return str_buf(STORAGE_VERSION); }
static RustBuffer getter(void *p, RustCallStatus *st, int which) {
    Store *s = enter(p, st, NOBUF);
    w_puts(&s->w, which == 0 ? s->path : which == 1 ? s->user : which == 2 ? FORMAT_VERSION : PROTOCOL_VERSION);
    return leave(s, NULL, NULL, NULL, -1, NULL);
}
PUB RustBuffer M(path)(void *p, RustCallStatus *st) { return getter(p, st, 0); }
PUB RustBuffer M(user_ulid)(void *p, RustCallStatus *st) { return getter(p, st, 1); }
PUB RustBuffer M(format_version)(void *p, RustCallStatus *st) { return getter(p, st, 2); }
PUB RustBuffer M(protocol_version)(void *p, RustCallStatus *st) { return getter(p, st, 3); }

PUB RustBuffer M(issue_self_session_token)(void *p, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    char tok[48] = "ohds_";
    rand_hex(tok + 5, 20);
    if (ex(s, "INSERT INTO tokens(token, kind, created_at_ms) VALUES (?, 'self_session', ?)", "si", tok, now_ms()) < 0)
        dbfail(s);
    else w_puts(&s->w, tok);
    return leave(s, "issue_self_session_token", "session", NULL, -1, NULL);
}

/* ---- events */
#define EV_COLS "ulid, timestamp_ms, duration_ms, event_type, notes, source, deleted_at_ms, top_level"
#define CH_COLS "channel_path, value_kind, real_value, int_value, bool_value, text_value, enum_ordinal"
/* channels_json -> CH_COLS (+ json_each's id) */
#define CH_FROM_JSON \
    "SELECT key, CASE type WHEN 'real' THEN 1 WHEN 'integer' THEN 2 WHEN 'true' THEN 3 WHEN 'false' THEN 3 ELSE 4 END," \
    " CASE type WHEN 'real' THEN value END, CASE type WHEN 'integer' THEN value END," \
    " CASE type WHEN 'true' THEN 1 WHEN 'false' THEN 0 END," \
    " CASE WHEN type IN ('text', 'object', 'array') THEN value END, NULL, id FROM json_each(?)"
/* event e's channels as JSON {path: value} */
#define CH_JSON \
    "json((SELECT json_group_object(c.channel_path, CASE c.value_kind WHEN 1 THEN c.real_value" \
    " WHEN 2 THEN c.int_value WHEN 3 THEN json(CASE c.bool_value WHEN 1 THEN 'true' ELSE 'false' END)" \
    " WHEN 5 THEN c.enum_ordinal ELSE c.text_value END) FROM event_channels c WHERE c.event_ulid = e.ulid))"

static int w_channel(Store *s, W *w, sqlite3_stmt *c) { /* ChannelValueDto from CH_COLS */
    int k = (int)ci(c, 1);
    (void)s;
    wc_str(w, c, 0); w_i32(w, k >= 1 && k <= 5 ? k : 4);
    if (wc_has(w, c, 2)) w_f64(w, sqlite3_column_double(c, 2));
    wc_oi64(w, c, 3);
    if (wc_has(w, c, 4)) w_u8(w, ci(c, 4) != 0);
    wc_ostr(w, c, 5); wc_oi32(w, c, 6);
    return 0;
}
static int w_event(Store *s, W *w, sqlite3_stmt *e) { /* EventDto from EV_COLS */
    wc_str(w, e, 0); w_i64(w, ci(e, 1)); wc_oi64(w, e, 2); wc_str(w, e, 3);
    if (w_rows(s, w, q(s, "SELECT " CH_COLS " FROM event_channels WHERE event_ulid = ? ORDER BY seq", "s", ct(e, 0)),
            w_channel) < 0)
        return -1;
    wc_ostr(w, e, 4); wc_ostr(w, e, 5); wc_oi64(w, e, 6); w_u8(w, ci(e, 7) != 0);
    return 0;
}

/* one ChannelValueDto; only parsed unless s is given */
static int r_channel(R *r, Store *s, const char *ulid, int seq, int *empty_path) {
    const char *path = r_str(r);
    int32_t kind = r_i32(r);
    int hd = r_tag(r);
    double d = hd ? r_f64(r) : 0;
    OI iv = r_oi64(r), bv = r_tag(r) ? some(r_u8(r) != 0) : NONE;
    const char *tv = r_ostr(r);
    OI ev = r_oi32(r);
    if (kind < 1 || kind > 5) r->bad = 1;
    if (blank(path)) *empty_path = 1;
    if (!s || r->bad) return r->bad ? -1 : 0;
    sqlite3_stmt *st = q(s, "INSERT INTO event_channels(event_ulid, seq, " CH_COLS ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "sisioooso", ulid, (int64_t)seq, path, (int64_t)kind, NONE, iv, bv, tv, ev);
    if (st && hd) sqlite3_bind_double(st, 5, d);
    return run(s, st) < 0 ? -1 : 0;
}

PUB RustBuffer M(put_event)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    R *r = &s->r;
    int64_t ts = r_i64(r);
    OI dur = r_oi64(r), tz = r_oi32(r);
    const char *tzn = r_ostr(r), *type = r_str(r);
    size_t chpos = r->pos;
    int32_t nch = r_count(r);
    int empty_path = 0, rc = SQLITE_DONE;
    for (int i = 0; i < nch && !r->bad; i++) r_channel(r, NULL, NULL, 0, &empty_path);
    const char *dev = r_ostr(r), *app = r_ostr(r), *appv = r_ostr(r), *src = r_ostr(r), *srcid = r_ostr(r);
    const char *notes = r_ostr(r);
    int top = r_tag(r) ? r_u8(r) != 0 : 1;
    char ulid[27] = "", *params = pj("event_type", type, "source", src);
    sqlite3_stmt *d = NULL;
    if (r_bad(r)) decodefail(s, "EventInputDto");
    else if (blank(type)) invalid(s, "empty_event_type", "event_type must not be empty");
    else if (empty_path) invalid(s, "empty_channel_path", "channel_path must not be empty");
    else if (src && srcid && (rc = step(d = q(s, "SELECT ulid, timestamp_ms FROM events WHERE source = ? AND source_id = ?"
            " ORDER BY ulid LIMIT 1", "ss", src, srcid))) == SQLITE_ROW) { /* (source, source_id) already stored */
        snprintf(ulid, sizeof ulid, "%s", ct(d, 0));
        ts = ci(d, 1); s->rejected = 1;
        snprintf(s->err, sizeof s->err, "duplicate of %s", ulid);
    } else if (rc != SQLITE_DONE) dbfail(s);
    else {
        new_ulid(ulid);
        int bad = ex(s, "BEGIN IMMEDIATE", "") < 0 ||
            ex(s, "INSERT INTO events(ulid, timestamp_ms, duration_ms, tz_offset_minutes, tz_name, event_type, device_id,"
                " app_name, app_version, source, source_id, notes, top_level) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "sioossssssssi", ulid, ts, dur, tz, tzn, type, dev, app, appv, src, srcid, notes, (int64_t)top) < 0;
        r->pos = chpos; nch = r_count(r);
        for (int i = 0; i < nch && !bad; i++) bad = r_channel(r, s, ulid, i, &empty_path);
        if (bad || ex(s, "COMMIT", "") < 0) dbfail(s);
    }
    sqlite3_finalize(d);
    if (!st->code) { /* PutEventOutcomeDto */
        W *w = &s->w;
        w_str(w, s->rejected ? "duplicate" : "committed"); w_str(w, ulid); w_i64(w, ts); w_str(w, ""); w_str(w, "");
    }
    return leave(s, "put_event", "events", params, -1, NULL);
}

/* EventFilterDto: from/to inclusive, visibility "top_level" = top-level only, newest first */
typedef struct { OI from, to, limit; const char *in, *notin, *vis, *srcin; int deleted; } Filter;
static int filter_arg(Store *s, Filter *f) { /* 0 when well-formed */
    R *r = &s->r;
    f->from = r_oi64(r); f->to = r_oi64(r); f->in = r_seqjson(r); f->notin = r_seqjson(r);
    f->deleted = r_u8(r) != 0; f->limit = r_oi64(r); f->vis = r_ostr(r); f->srcin = r_seqjson(r);
    return r_bad(r) ? decodefail(s, "EventFilterDto") : 0;
}
static char *filter_json(const Filter *f) {
    W w = {0};
    jk(&w, "from_ms"); w_joi(&w, f->from); jk(&w, "to_ms"); w_joi(&w, f->to);
    jk(&w, "event_types_in"); w_puts(&w, f->in); jk(&w, "event_types_not_in"); w_puts(&w, f->notin);
    jk(&w, "include_deleted"); w_puts(&w, f->deleted ? "true" : "false"); jk(&w, "limit"); w_joi(&w, f->limit);
    jk(&w, "visibility"); w_jstr(&w, f->vis); jk(&w, "source_in"); w_puts(&w, f->srcin);
    w_u8(&w, '}');
    return w_cstr(&w);
}
#define EV_WHERE \
    " WHERE (?1 IS NULL OR timestamp_ms >= ?1) AND (?2 IS NULL OR timestamp_ms <= ?2)" \
    " AND (?3 = '[]' OR event_type IN (SELECT value FROM json_each(?3)))" \
    " AND event_type NOT IN (SELECT value FROM json_each(?4)) AND (?5 OR deleted_at_ms IS NULL)" \
    " AND (?6 IS NOT 'top_level' OR top_level = 1) AND (?7 = '[]' OR source IN (SELECT value FROM json_each(?7)))" \
    " ORDER BY timestamp_ms DESC, ulid DESC LIMIT ?8"
static sqlite3_stmt *q_filter(Store *s, const char *head, const char *tail, const Filter *f) {
    char sql[2048];
    snprintf(sql, sizeof sql, "%s%s%s", head, EV_WHERE, tail);
    return q(s, sql, "oossissi", f->from, f->to, f->in, f->notin, (int64_t)f->deleted, f->vis, f->srcin, lim_of(f->limit));
}
/* countEvents == queryEvents(filter).size: the limit caps it */
static int64_t count_filter(Store *s, const Filter *f) {
    sqlite3_stmt *c = q_filter(s, "SELECT count(*) FROM (SELECT 1 FROM events e", ")", f);
    int64_t n = step(c) == SQLITE_ROW ? ci(c, 0) : -1;
    sqlite3_finalize(c);
    return n;
}

PUB RustBuffer M(query_events)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    Filter f;
    int n = filter_arg(s, &f) ? -1 : w_rows(s, &s->w, q_filter(s, "SELECT " EV_COLS " FROM events e", "", &f), w_event);
    return leave(s, "query_events", "events", st->code ? NULL : filter_json(&f), n, NULL);
}

PUB int64_t M(count_events)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    Filter f;
    int64_t n = filter_arg(s, &f) ? 0 : count_filter(s, &f);
    if (n < 0) dbfail(s);
    leave(s, "count_events", "events", st->code ? NULL : filter_json(&f), 1, NULL);
    return st->code ? 0 : n;
}

PUB int64_t M(soft_delete_events_before)(void *p, int64_t cutoff, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    int64_t n = ex(s, "UPDATE events SET deleted_at_ms = ? WHERE deleted_at_ms IS NULL AND timestamp_ms < ?",
        "ii", now_ms(), cutoff);
    char params[64];
    if (n < 0) dbfail(s);
    snprintf(params, sizeof params, "{\"cutoff_ms\":%lld}", (long long)cutoff);
    leave(s, "soft_delete_events_before", "events", strdup(params), n, NULL);
    return n < 0 ? 0 : n;
}

/* ---- grants */
/* CreateGrantInputDto's rule lists and their grant_rules columns */
static const struct { const char *kind, *cols; int n; } RULES[] = {
    {"event_type", "event_type, effect", 2}, {"channel", "event_type, channel_path, effect", 3},
    {"sensitivity", "sensitivity_class, effect", 2}, {"write_event_type", "event_type, effect", 2},
    {"auto_approve", "event_type", 1},
};
#define GR_COLS "ulid, grantee_label, grantee_kind, purpose, created_at_ms, expires_at_ms, revoked_at_ms," \
    " default_action, approval_mode, aggregation_only, strip_notes, notify_on_access"

static int w_textcols(Store *s, W *w, sqlite3_stmt *r) { /* every column as a String */
    (void)s;
    for (int i = 0; i < sqlite3_column_count(r); i++) wc_str(w, r, i);
    return 0;
}
static int w_rules(Store *s, W *w, const char *g, int k) {
    char sql[256];
    snprintf(sql, sizeof sql, "SELECT %s FROM grant_rules WHERE grant_ulid = ? AND rule_kind = ? ORDER BY seq", RULES[k].cols);
    return w_rows(s, w, q(s, sql, "ss", g, RULES[k].kind), w_textcols) < 0;
}
/* GrantDto from GR_COLS (without write-event-type rules, RULES[3]) */
static int w_grant(Store *s, W *w, sqlite3_stmt *g) {
    const char *u = ct(g, 0);
    wc_str(w, g, 0); wc_str(w, g, 1); wc_str(w, g, 2); wc_ostr(w, g, 3);
    w_i64(w, ci(g, 4)); wc_oi64(w, g, 5); wc_oi64(w, g, 6); wc_str(w, g, 7); wc_str(w, g, 8);
    for (int i = 9; i <= 11; i++) w_u8(w, ci(g, i) != 0);
    return w_rules(s, w, u, 0) || w_rules(s, w, u, 1) || w_rules(s, w, u, 2) || w_rules(s, w, u, 4) ? -1 : 0;
}

/* CreateGrantInputDto argument -> stored grant and GrantTokenDto; returns the audit params */
static char *make_grant(Store *s, const char *case_ulid) {
    R *r = &s->r;
    const char *label = r_str(r), *kind = r_str(r), *purpose = r_ostr(r), *defact = r_str(r), *mode = r_str(r);
    OI exp = r_oi64(r);
    char ulid[27], tok[48] = "ohdg_", sql[200], url[160], *params = pj("grantee_label", label, "grantee_kind", kind);
    if (r->bad) decodefail(s, "CreateGrantInputDto");
    else if (blank(label)) invalid(s, "empty_grantee_label", "grantee_label must not be empty");
    if (s->st->code) return params;
    new_ulid(ulid);
    rand_hex(tok + 5, 20);
    int64_t now = now_ms();
    int bad = ex(s, "BEGIN IMMEDIATE", "") < 0 ||
        ex(s, "INSERT INTO grants(ulid, grantee_label, grantee_kind, purpose, created_at_ms, expires_at_ms, default_action,"
            " approval_mode, case_ulid, token) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "ssssiossss",
            ulid, label, kind, purpose, now, exp, defact, mode, case_ulid, tok) < 0 ||
        ex(s, "INSERT INTO tokens(token, kind, grant_ulid, created_at_ms) VALUES (?, 'grant', ?, ?)", "ssi", tok, ulid, now) < 0;
    for (int k = 0; k < 5 && !bad; k++) {
        int32_t n = r_count(r);
        snprintf(sql, sizeof sql, "INSERT INTO grant_rules(grant_ulid, rule_kind, seq, %s) VALUES (?, ?, ?, %.*s)",
            RULES[k].cols, RULES[k].n * 3 - 2, "?, ?, ?");
        for (int32_t i = 0; i < n && !r->bad && !bad; i++) {
            const char *v[3] = {0};
            for (int j = 0; j < RULES[k].n; j++) v[j] = r_str(r);
            bad = ex(s, sql, "ssisss", ulid, RULES[k].kind, (int64_t)i, v[0], v[1], v[2]) < 0;
        }
    }
    if (bad) { dbfail(s); return params; }
    int64_t agg = r_u8(r) != 0, strip = r_u8(r) != 0, notify = r_u8(r) != 0;
    if (r_bad(r)) decodefail(s, "CreateGrantInputDto");
    else if (ex(s, "UPDATE grants SET aggregation_only = ?, strip_notes = ?, notify_on_access = ? WHERE ulid = ?",
            "iiis", agg, strip, notify, ulid) < 0 || ex(s, "COMMIT", "") < 0)
        dbfail(s);
    else {
        snprintf(url, sizeof url, "ohd://grant/%s?token=%s", ulid, tok);
        w_str(&s->w, ulid); w_str(&s->w, tok); w_str(&s->w, url);
    }
    return params;
}

PUB RustBuffer M(create_grant)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    char *params = make_grant(s, NULL);
    return leave(s, "create_grant", "grants", params, -1, NULL);
}

PUB RustBuffer M(list_grants)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    R *r = &s->r;
    W pw = {0};
    int n = -1;
    int64_t rev = r_u8(r) != 0, expd = r_u8(r) != 0;
    const char *kind = r_ostr(r);
    OI lim = r_oi64(r);
    jk(&pw, "include_revoked"); w_puts(&pw, rev ? "true" : "false");
    jk(&pw, "include_expired"); w_puts(&pw, expd ? "true" : "false");
    jk(&pw, "grantee_kind"); w_jstr(&pw, kind); jk(&pw, "limit"); w_joi(&pw, lim);
    w_u8(&pw, '}');
    if (r_bad(r)) decodefail(s, "ListGrantsFilterDto");
    else n = w_rows(s, &s->w, q(s, "SELECT " GR_COLS " FROM grants WHERE (?1 OR revoked_at_ms IS NULL)"
            " AND (?2 OR expires_at_ms IS NULL OR expires_at_ms > ?3) AND (?4 IS NULL OR grantee_kind = ?4)"
            " ORDER BY created_at_ms DESC, ulid DESC LIMIT ?5", "iiisi", rev, expd, now_ms(), kind, lim_of(lim)), w_grant);
    return leave(s, "list_grants", "grants", w_cstr(&pw), n, NULL);
}

/* n rows of grant g updated */
static void grant_updated(Store *s, int64_t n, const char *g) { if (n < 0) dbfail(s); else if (n == 0) notfound(s, "grant", g); }

PUB void M(update_grant)(void *p, RustBuffer gid, RustBuffer upd, RustCallStatus *st) {
    Store *s = enter(p, st, upd);
    const char *g = r_arg(&s->r, gid), *label = r_ostr(&s->r);
    OI exp = r_oi64(&s->r);
    if (r_bad(&s->r)) decodefail(s, "GrantUpdateDto");
    else if (label && blank(label)) invalid(s, "empty_grantee_label", "grantee_label must not be empty");
    else grant_updated(s, ex(s, "UPDATE grants SET grantee_label = COALESCE(?, grantee_label),"
            " expires_at_ms = CASE WHEN ? THEN ? ELSE expires_at_ms END WHERE ulid = ?",
            "siis", label, (int64_t)exp.has, exp.v, g), g);
    leave(s, "update_grant", "grants", pj("grant_ulid", g, NULL, NULL), -1, NULL);
}

PUB void M(revoke_grant)(void *p, RustBuffer gid, RustBuffer reason, RustCallStatus *st) {
    Store *s = enter(p, st, reason);
    const char *g = r_arg(&s->r, gid), *why = r_ostr(&s->r);
    if (r_bad(&s->r)) decodefail(s, "reason");
    else grant_updated(s, ex(s, "UPDATE grants SET revoked_at_ms = COALESCE(revoked_at_ms, ?),"
            " revoke_reason = COALESCE(?, revoke_reason) WHERE ulid = ?", "iss", now_ms(), why, g), g);
    leave(s, "revoke_grant", "grants", pj("grant_ulid", g, "reason", why), -1, NULL);
}

/* ---- pending events */
static int w_pending(Store *s, W *w, sqlite3_stmt *e) { /* PendingEventDto */
    wc_str(w, e, 0); w_i64(w, ci(e, 1)); wc_ostr(w, e, 2); wc_str(w, e, 3);
    wc_oi64(w, e, 4); wc_ostr(w, e, 5); w_i64(w, ci(e, 6));
    /* the EventDto it would become */
    wc_str(w, e, 0); w_i64(w, ci(e, 7)); wc_oi64(w, e, 8); wc_str(w, e, 9);
    if (w_rows(s, w, q(s, CH_FROM_JSON, "s", cnull(e, 11) ? "{}" : ct(e, 11)), w_channel) < 0) return -1;
    wc_ostr(w, e, 10); wc_ostr(w, e, 12); w_u8(w, 0); w_u8(w, 1);
    return 0;
}

PUB RustBuffer M(list_pending)(void *p, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    int n = w_rows(s, &s->w, q(s, "SELECT ulid, submitted_at_ms, submitting_grant_ulid, status, reviewed_at_ms,"
        " rejection_reason, COALESCE(expires_at_ms, submitted_at_ms + 604800000), timestamp_ms, duration_ms, event_type,"
        " notes, channels_json, 'grant:' || submitting_grant_ulid FROM pending_events WHERE status = 'pending'"
        " ORDER BY submitted_at_ms DESC, ulid DESC", ""), w_pending);
    return leave(s, "list_pending", "pending", NULL, n, NULL);
}

/* a pending row that can be reviewed, else NotFound / InvalidInput("not_pending") */
static int pending_row(Store *s, const char *id, const char **grant, const char **type, const char **json) {
    sqlite3_stmt *e = q(s, "SELECT status, submitting_grant_ulid, event_type, channels_json FROM pending_events WHERE ulid = ?", "s", id);
    int rc = step(e);
    const char *status = rc == SQLITE_ROW ? ct(e, 0) : NULL;
    if (rc == SQLITE_ROW && strcmp(status ? status : "", "pending") != 0)
        fail(s, E_INVALID, "not_pending", "pending event %s is already %s", id, status ? status : "reviewed");
    else if (rc == SQLITE_ROW) {
        *grant = r_dup(&s->r, ct(e, 1));
        *type = r_dup(&s->r, ct(e, 2) ? ct(e, 2) : "");
        *json = cnull(e, 3) ? "{}" : r_dup(&s->r, ct(e, 3));
    } else if (rc == SQLITE_DONE) notfound(s, "pending event", id);
    else dbfail(s);
    sqlite3_finalize(e);
    return s->st->code ? -1 : 0;
}

PUB void M(approve_pending)(void *p, RustBuffer pid, int8_t also_auto, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    const char *id = r_arg(&s->r, pid), *grant = NULL, *type = NULL, *json = NULL;
    if (!pending_row(s, id, &grant, &type, &json) &&
        (ex(s, "BEGIN IMMEDIATE", "") < 0 ||
         ex(s, "INSERT INTO events(ulid, timestamp_ms, duration_ms, event_type, notes, source) SELECT ulid, timestamp_ms,"
             " duration_ms, event_type, notes, 'grant:' || COALESCE(submitting_grant_ulid, 'unknown') FROM pending_events"
             " WHERE ulid = ?", "s", id) < 0 ||
         ex(s, "INSERT INTO event_channels(event_ulid, " CH_COLS ", seq) SELECT ?, * FROM (" CH_FROM_JSON ")", "ss", id, json) < 0 ||
         ex(s, "UPDATE pending_events SET status = 'approved', reviewed_at_ms = ? WHERE ulid = ?", "is", now_ms(), id) < 0 ||
         (also_auto && grant &&
          ex(s, "INSERT INTO grant_rules(grant_ulid, rule_kind, seq, event_type) SELECT ?1, 'auto_approve',"
              " (SELECT COALESCE(MAX(seq), -1) + 1 FROM grant_rules WHERE grant_ulid = ?1 AND rule_kind = 'auto_approve'), ?2"
              " WHERE EXISTS (SELECT 1 FROM grants WHERE ulid = ?1) AND NOT EXISTS (SELECT 1 FROM grant_rules"
              " WHERE grant_ulid = ?1 AND rule_kind = 'auto_approve' AND event_type = ?2)", "ss", grant, type) < 0) ||
         ex(s, "COMMIT", "") < 0))
        dbfail(s);
    leave(s, "approve_pending", "pending", pj("pending_ulid", id, "event_type", type), -1, NULL);
}

PUB void M(reject_pending)(void *p, RustBuffer pid, RustBuffer reason, RustCallStatus *st) {
    Store *s = enter(p, st, reason);
    const char *id = r_arg(&s->r, pid), *why = r_ostr(&s->r), *grant, *type = NULL, *json;
    if (r_bad(&s->r)) decodefail(s, "reason");
    else if (!pending_row(s, id, &grant, &type, &json) &&
        ex(s, "UPDATE pending_events SET status = 'rejected', reviewed_at_ms = ?, rejection_reason = ? WHERE ulid = ?",
            "iss", now_ms(), why, id) < 0)
        dbfail(s);
    leave(s, "reject_pending", "pending", pj("pending_ulid", id, "reason", why), -1, NULL);
}

/* ---- cases */
#define CASE_COLS "ulid, case_type, case_label, started_at_ms, ended_at_ms, parent_case_ulid, predecessor_case_ulid," \
    " opening_authority_grant_ulid, inactivity_close_after_h, COALESCE(last_activity_at_ms, ended_at_ms, started_at_ms)"
static int w_case(Store *s, W *w, sqlite3_stmt *c) {
    (void)s;
    wc_str(w, c, 0); wc_str(w, c, 1); wc_ostr(w, c, 2); w_i64(w, ci(c, 3)); wc_oi64(w, c, 4);
    wc_ostr(w, c, 5); wc_ostr(w, c, 6); wc_ostr(w, c, 7); wc_oi32(w, c, 8); w_i64(w, ci(c, 9));
    return 0;
}
static int case_exists(Store *s, const char *id) {
    sqlite3_stmt *c = q(s, "SELECT 1 FROM cases WHERE ulid = ?", "s", id);
    int rc = step(c);
    sqlite3_finalize(c);
    if (rc == SQLITE_DONE) return notfound(s, "case", id);
    return rc == SQLITE_ROW ? 0 : dbfail(s);
}

PUB RustBuffer M(list_cases)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    int n = -1;
    int32_t state = r_tag(&s->r) ? r_i32(&s->r) : 0; /* 0 = all, 1 = OPEN, 2 = CLOSED */
    if (r_bad(&s->r) || state < 0 || state > 2) decodefail(s, "CaseStateDto");
    else n = w_rows(s, &s->w, q(s, "SELECT " CASE_COLS " FROM cases WHERE ?1 = 0 OR (?1 = 1 AND ended_at_ms IS NULL)"
            " OR (?1 = 2 AND ended_at_ms IS NOT NULL) ORDER BY started_at_ms DESC, ulid DESC", "i", (int64_t)state), w_case);
    return leave(s, "list_cases", "cases", pj("state", state == 1 ? "open" : state == 2 ? "closed" : NULL, NULL, NULL), n, NULL);
}

#define AUDIT_COLS "ts_ms, actor_type, action, query_kind, query_params_json, rows_returned, rows_filtered, result, reason"
static int w_audit(Store *s, W *w, sqlite3_stmt *a) {
    (void)s;
    w_i64(w, ci(a, 0)); wc_str(w, a, 1); wc_str(w, a, 2); wc_ostr(w, a, 3); wc_ostr(w, a, 4);
    wc_oi64(w, a, 5); wc_oi64(w, a, 6); wc_str(w, a, 7); wc_ostr(w, a, 8);
    return 0;
}

PUB RustBuffer M(get_case)(void *p, RustBuffer cid, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    const char *id = r_arg(&s->r, cid);
    sqlite3_stmt *c = q(s, "SELECT " CASE_COLS " FROM cases WHERE ulid = ?", "s", id);
    int rc = step(c);
    if (rc == SQLITE_DONE) notfound(s, "case", id);
    else if (rc != SQLITE_ROW) dbfail(s);
    else {
        w_case(s, &s->w, c);
        w_rows(s, &s->w, q(s, "SELECT " AUDIT_COLS " FROM audit WHERE case_ulid = ? ORDER BY ts_ms DESC, id DESC", "s", id),
            w_audit);
    }
    sqlite3_finalize(c);
    return leave(s, "get_case", "cases", pj("case_ulid", id, NULL, NULL), 1, id);
}

PUB void M(force_close_case)(void *p, RustBuffer cid, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    const char *id = r_arg(&s->r, cid);
    if (!case_exists(s, id) && ex(s, "UPDATE cases SET ended_at_ms = ?1, last_activity_at_ms = ?1"
            " WHERE ulid = ?2 AND ended_at_ms IS NULL", "is", now_ms(), id) < 0)
        dbfail(s);
    leave(s, "force_close_case", "cases", pj("case_ulid", id, NULL, NULL), -1, id);
}

PUB RustBuffer M(issue_retrospective_grant)(void *p, RustBuffer cid, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    const char *id = r_arg(&s->r, cid);
    char *params = case_exists(s, id) ? pj("case_ulid", id, NULL, NULL) : make_grant(s, id);
    return leave(s, "issue_retrospective_grant", "grants", params, -1, id);
}

/* ---- audit (not audited itself) */
PUB RustBuffer M(audit_query)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    R *r = &s->r;
    OI from = r_oi64(r), to = r_oi64(r);
    const char *actor = r_ostr(r), *action = r_ostr(r), *result = r_ostr(r);
    OI lim = r_oi64(r);
    if (r_bad(r)) decodefail(s, "AuditFilterDto");
    else w_rows(s, &s->w, q(s, "SELECT " AUDIT_COLS " FROM audit WHERE (?1 IS NULL OR ts_ms >= ?1) AND (?2 IS NULL OR ts_ms <= ?2)"
            " AND (?3 IS NULL OR actor_type = ?3) AND (?4 IS NULL OR action = ?4) AND (?5 IS NULL OR result = ?5)"
            " ORDER BY ts_ms DESC, id DESC LIMIT ?6", "oosssi", from, to, actor, action, result, lim_of(lim)), w_audit);
    return leave(s, NULL, NULL, NULL, -1, NULL);
}

/* ---- emergency config: the serialized EmergencyConfigDto */
static int r_emergency(R *r) { /* 0 if the buffer is exactly one well-formed one */
    r_u8(r); r_u8(r); r_i32(r); r_str(r); r_str(r); r_i32(r);
    for (int k = 0; k < 2; k++) {
        int32_t n = r_count(r);
        for (int32_t i = 0; i < n && !r->bad; i++) r_str(r);
    }
    r_u8(r);
    int32_t n = r_count(r);
    for (int32_t i = 0; i < n && !r->bad; i++) { r_str(r); r_ostr(r); r_ostr(r); r_u8(r); }
    r_u8(r); r_i64(r);
    return r_bad(r) ? -1 : 0;
}

PUB RustBuffer M(get_emergency_config)(void *p, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    W *w = &s->w;
    sqlite3_stmt *c = q(s, "SELECT value FROM meta WHERE key = 'emergency_config'", "");
    int rc = step(c);
    if (rc == SQLITE_ROW) w_raw(w, sqlite3_column_blob(c, 0), (size_t)sqlite3_column_bytes(c, 0));
    else if (rc == SQLITE_DONE) { /* never saved: the defaults */
        w_u8(w, 0); w_u8(w, 0); w_i32(w, 30); w_str(w, "allow"); w_str(w, "basic_only"); w_i32(w, 24);
        w_i32(w, 0); w_i32(w, 1); w_str(w, "general"); w_u8(w, 0);
        w_i32(w, 1); w_str(w, "OHD Project root"); w_u8(w, 1); w_str(w, "global"); w_u8(w, 0); w_u8(w, 1);
        w_u8(w, 0); w_i64(w, 0);
    } else dbfail(s);
    sqlite3_finalize(c);
    return leave(s, "get_emergency_config", "emergency", NULL, 1, NULL);
}

PUB void M(set_emergency_config)(void *p, RustBuffer in, RustCallStatus *st) {
    Store *s = enter(p, st, in);
    R *r = &s->r;
    if (r_emergency(r) || r->len < 8) decodefail(s, "EmergencyConfigDto");
    else {
        W cfg = {0};
        w_raw(&cfg, r->p, r->len - 8); w_i64(&cfg, now_ms()); /* updatedAtMs (the last field) = now */
        sqlite3_stmt *c = q(s, "INSERT OR REPLACE INTO meta(key, value) VALUES ('emergency_config', ?)", "");
        if (c) sqlite3_bind_blob(c, 1, cfg.p, (int)cfg.len, SQLITE_TRANSIENT);
        if (run(s, c) < 0) dbfail(s);
        free(cfg.p);
    }
    leave(s, "set_emergency_config", "emergency", NULL, -1, NULL);
}

/* ---- export: one JSON document (ByteArray) */
#define J(col) ", '" #col "', " #col /* a column under its own name */
#define JB(col) ", '" #col "', json(CASE " #col " WHEN 0 THEN 'false' ELSE 'true' END)"
/* key: a table's rows (alias e) as a JSON array of objects */
#define ROWS(key, fields, table_order) \
    ", '" key "', json((SELECT json_group_array(json_object(" fields ")) FROM (SELECT * FROM " table_order ") e))"
static const char *EXPORT_SQL =
    "SELECT json_object('format', 'ohd-stub-export/1', 'exported_at_ms', ?1,"
    " 'user_ulid', (SELECT value FROM meta WHERE key = 'user_ulid')"
    ROWS("events", "'ulid', ulid" J(timestamp_ms) J(duration_ms) J(tz_offset_minutes) J(tz_name) J(event_type) J(source)
        J(source_id) J(device_id) J(app_name) J(app_version) J(notes) JB(top_level) J(deleted_at_ms) ", 'channels', " CH_JSON,
        "events ORDER BY timestamp_ms, ulid")
    ROWS("grants", "'ulid', ulid" J(grantee_label) J(grantee_kind) J(purpose) J(created_at_ms) J(expires_at_ms)
        J(revoked_at_ms) J(revoke_reason) J(default_action) J(approval_mode) JB(aggregation_only) JB(strip_notes)
        JB(notify_on_access) J(case_ulid) ", 'rules', json((SELECT json_group_array(json_object('kind', rule_kind"
        J(event_type) J(channel_path) J(sensitivity_class) J(effect) ")) FROM grant_rules WHERE grant_ulid = e.ulid))",
        "grants ORDER BY created_at_ms, ulid")
    ROWS("pending", "'ulid', ulid" J(submitting_grant_ulid) J(submitted_at_ms) J(event_type) J(timestamp_ms) J(duration_ms)
        J(notes) ", 'channels', CASE WHEN json_valid(channels_json) THEN json(channels_json) ELSE channels_json END"
        J(status) J(reviewed_at_ms) J(rejection_reason) J(expires_at_ms), "pending_events ORDER BY submitted_at_ms, ulid")
    ROWS("cases", "'ulid', ulid" J(case_type) J(case_label) J(started_at_ms) J(ended_at_ms) J(parent_case_ulid)
        J(predecessor_case_ulid) J(opening_authority_grant_ulid) J(inactivity_close_after_h) J(last_activity_at_ms),
        "cases ORDER BY started_at_ms, ulid")
    ROWS("audit", "'ts_ms', ts_ms" J(actor_type) J(action) J(query_kind) J(query_params_json) J(rows_returned)
        J(rows_filtered) J(result) J(reason) J(case_ulid), "audit ORDER BY id")
    ")";

PUB RustBuffer M(export_all)(void *p, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    sqlite3_stmt *x = q(s, EXPORT_SQL, "i", now_ms());
    if (step(x) == SQLITE_ROW) { /* ByteArray: i32 length + bytes */
        w_i32(&s->w, sqlite3_column_bytes(x, 0));
        w_raw(&s->w, sqlite3_column_text(x, 0), (size_t)sqlite3_column_bytes(x, 0));
    } else dbfail(s);
    sqlite3_finalize(x);
    return leave(s, "export_all", "export", NULL, 1, NULL);
}

/* ---- assistant tools */
#define JSON(...) #__VA_ARGS__ /* the text as written (no spaces between tokens!) */
static const char *TOOLS_JSON =
    JSON([{"name":"count_events","description":"Count the user's stored (not deleted) events, optionally of one event type and within a time range (epoch milliseconds, both ends inclusive).",)
    JSON("input_schema":{"type":"object","properties":{"event_type":{"type":"string","description":"e.g. measurement.glucose"},)
    JSON("from_ms":{"type":"integer"},"to_ms":{"type":"integer"}}}},)
    JSON({"name":"query_events","description":"List the user's most recent stored events, newest first, with their channel values; optionally of one event type and within a time range (epoch ms, inclusive).",)
    JSON("input_schema":{"type":"object","properties":{"event_type":{"type":"string"},"limit":{"type":"integer","description":"max events, default 50"},)
    JSON("from_ms":{"type":"integer"},"to_ms":{"type":"integer"}}}}]);

PUB RustBuffer M(list_tools)(void *p, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    w_puts(&s->w, TOOLS_JSON);
    return leave(s, NULL, NULL, NULL, -1, NULL); /* not audited */
}

static void tool_error(Store *s, const char *fmt, const char *arg) { /* {"error": msg}, audited as rejected */
    char msg[300];
    snprintf(msg, sizeof msg, fmt, arg);
    jk(&s->w, "error"); w_jstr(&s->w, msg); w_u8(&s->w, '}');
    s->rejected = 1; snprintf(s->err, sizeof s->err, "%s", msg);
}
/* no error type: bad input or tool gives {"error": ...}, a SQLite failure status 2 */
PUB RustBuffer M(execute_tool)(void *p, RustBuffer name_b, RustBuffer in_b, RustCallStatus *st) {
    Store *s = enter(p, st, NOBUF);
    W tj = {0};
    const char *name = r_arg(&s->r, name_b), *in = r_arg(&s->r, in_b);
    int rows = -1, is_count = !strcmp(name, "count_events"), is_query = !strcmp(name, "query_events");
    if (blank(in)) in = "{}";
    sqlite3_stmt *j = q(s, "WITH j(x) AS (SELECT CASE WHEN json_valid(?1) THEN ?1 ELSE 'null' END)"
        " SELECT json_type(x) = 'object', json_extract(x, '$.event_type'), json_extract(x, '$.from_ms'),"
        " json_extract(x, '$.to_ms'), json_extract(x, '$.limit') FROM j", "s", in);
    if (!is_count && !is_query) tool_error(s, "unknown tool %s", name);
    else if (step(j) != SQLITE_ROW) panic_db(s);
    else if (!ci(j, 0)) tool_error(s, "input must be a JSON object", NULL);
    else {
        Filter f = {coi(j, 2), coi(j, 3), NONE, NULL, "[]", NULL, "[]", 0};
        if (is_query) f.limit = cnull(j, 4) ? some(50) : coi(j, 4);
        w_u8(&tj, '[');
        if (!cnull(j, 1)) w_jstr(&tj, ct(j, 1));
        w_u8(&tj, ']'); f.in = w_cstr(&tj);
        if (is_count) {
            int64_t n = count_filter(s, &f);
            if (n >= 0) { jk(&s->w, "count"); w_joi(&s->w, some(n)); w_u8(&s->w, '}'); rows = 1; }
        } else {
            sqlite3_stmt *e = q_filter(s, "SELECT json_object('events', json(x.a)), json_array_length(x.a) FROM"
                " (SELECT json_group_array(json_object('ulid', e.ulid, 'timestamp_ms', e.timestamp_ms,"
                " 'event_type', e.event_type, 'channels', " CH_JSON ")) AS a FROM (SELECT e.* FROM events e", ") e) x", &f);
            if (step(e) == SQLITE_ROW) { w_puts(&s->w, ct(e, 0)); rows = (int)ci(e, 1); }
            sqlite3_finalize(e);
        }
        if (rows < 0) panic_db(s);
    }
    sqlite3_finalize(j);
    free(tj.p);
    return leave(s, "execute_tool", "tool", pj("tool", name, "input", in), rows, NULL);
}
