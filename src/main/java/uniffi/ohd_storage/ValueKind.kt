/*
 * Five value kinds; the empty companion object lets extensions attach to ValueKind.Companion.
 */
package uniffi.ohd_storage

enum class ValueKind {
    REAL,
    INT,
    BOOL,
    TEXT,
    ENUM_ORDINAL;
    companion object
}
