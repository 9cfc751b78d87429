package com.velnomex.connect.data

import android.content.Context
import java.io.File
import java.security.SecureRandom
import uniffi.ohd_storage.EventInputDto
import uniffi.ohd_storage.OhdStorage
import uniffi.ohd_storage.PutEventOutcomeDto

/**
 * The app's one handle on the on-device store. [open] opens the store file in the app's files, or
 * creates it on first run with a random 32-byte key kept in the app's private prefs.
 */
object OhdStorageHolder {
    private const val PREFS = "ohd_storage"
    private const val KEY_HEX = "key_hex"

    private var opened: OhdStorage? = null
    private var openedPath: String? = null

    /** The open store; [open] must have run. */
    val storage: OhdStorage
        get() = opened ?: error("The store is not open")

    fun storePath(ctx: Context): String = File(ctx.filesDir, "connect.ohd").path

    /** The key the store was created with, as hex. */
    fun keyHex(ctx: Context): String {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_HEX, null)?.let { return it }
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }
        prefs.edit().putString(KEY_HEX, key).commit()
        return key
    }

    @Synchronized
    fun open(ctx: Context): OhdStorage {
        val path = storePath(ctx)
        opened?.let { if (openedPath == path) return it }
        opened?.destroy()
        val key = keyHex(ctx)
        val storage = if (File(path).exists()) OhdStorage.open(path, key) else OhdStorage.create(path, key)
        opened = storage
        openedPath = path
        return storage
    }

    /** Stores one event built by the app; [source] "manual" marks what the owner typed in. */
    fun putEvent(
        eventType: String,
        channels: List<EventChannelInput>,
        timestampMs: Long = System.currentTimeMillis(),
        notes: String? = null,
        source: String = "manual",
        sourceId: String? = null,
        durationMs: Long? = null,
    ): PutEventOutcomeDto = storage.putEvent(
        EventInputDto(
            timestampMs = timestampMs,
            durationMs = durationMs,
            tzOffsetMinutes = null,
            tzName = null,
            eventType = eventType,
            channels = channels.map { it.toChannelValueDto() },
            deviceId = null,
            appName = "connect-android",
            appVersion = com.velnomex.connect.BuildConfig.VERSION_NAME,
            source = source,
            sourceId = sourceId,
            notes = notes,
            topLevel = true,
        ),
    )
}
