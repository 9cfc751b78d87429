package com.velnomex.connect.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Persistence for Health Connect sync timestamps. Stores the wall-clock
 * timestamp of the last successful sync per event type, plus a legacy
 * aggregate timestamp.
 */
object HealthConnectPrefs {
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("ohd_health_connect", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, so stored zero or negative values also come back as null.
     */
    fun typeLastSyncMs(ctx: Context, eventType: String): Long? =
        prefs(ctx)
            .getLong("health_connect_last_sync_ms__$eventType", 0L)
            .takeIf { it > 0L }

    fun setTypeLastSyncMs(ctx: Context, eventType: String, ms: Long) {
        prefs(ctx).edit().putLong("health_connect_last_sync_ms__$eventType", ms).apply()
    }

    // ── Legacy aggregate accessors ──────────────────────────────────
    //
    // [lastSyncMs] returns the MAX of the per-type timestamps, or the
    // legacy aggregate value when no per-type timestamp is set.

    fun lastSyncMs(ctx: Context): Long? {
        // Pick the latest per-type timestamp, or fall back to the legacy
        // aggregate key.
        val latestPerType =
            prefs(ctx)
                .all
                .entries
                .filter { it.key.startsWith("health_connect_last_sync_ms__") }
                .mapNotNull { (_, v) -> (v as? Long)?.takeIf { it > 0L } }
                .maxOrNull()
        // Any positive per-type value wins, even when the legacy aggregate key holds a newer
        // timestamp.
        return latestPerType ?: prefs(ctx).getLong("health_connect_last_sync_ms", 0L).takeIf { it > 0L }
    }

    fun setLastSyncMs(ctx: Context, ms: Long) {
        // Writes only the legacy key, so it stops affecting lastSyncMs once any per-type timestamp
        // is positive.
        prefs(ctx).edit().putLong("health_connect_last_sync_ms", ms).apply()
    }

    /** Wipe all per-type last-sync timestamps and the legacy aggregate one. */
    fun clearAllTypeCursors(ctx: Context) {
        // One editor queues every removal, and the single apply below commits them together.
        val editor = prefs(ctx).edit()
        prefs(ctx).all.keys
            .filter { it.startsWith("health_connect_last_sync_ms__") }
            .forEach { editor.remove(it) }
        editor.remove("health_connect_last_sync_ms")
        editor.apply()
    }
}
