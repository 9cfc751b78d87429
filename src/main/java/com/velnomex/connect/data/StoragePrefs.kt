package com.velnomex.connect.data

import android.content.Context
import com.velnomex.connect.ui.screens._shared.StorageOption

/** The storage option the owner chose at onboarding; null until one is chosen. */
object StoragePrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_storage_choice", Context.MODE_PRIVATE)

    fun option(ctx: Context): StorageOption? =
        prefs(ctx).getString("storage_option", null)?.let { name -> StorageOption.entries.firstOrNull { it.name == name } }

    fun setOption(ctx: Context, option: StorageOption) {
        prefs(ctx).edit().putString("storage_option", option.name).apply()
    }
}
