package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton lambda holder for [LicencesScreen].
 */
@OptIn(ComposeCompilerApi::class)
object LicencesScreenSingletons {
  /**
   * Matches a lazy-list item block: LazyItemScope receiver, then Composer and the Int change
   * flags. Each lambda has its own key; false marks it untracked, so one shared instance is
   * reused.
   */
  internal var composeLicence: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-657192157,
      false, ComposeLicenceItem).uncheckedCast()

  internal var kotlinLicence: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-93108624,
      false, KotlinLicenceItem).uncheckedCast()

  internal var jnaLicence: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1181427892,
      false, JnaLicenceItem).uncheckedCast()
}

/**
 * Kotlin's `as` to a function type first checks the arity, and ComposableLambdaImpl reports 2
 * (it is a Function2 first), so the cast to Function3 goes through an erased type parameter.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedCast(): T = this as T
