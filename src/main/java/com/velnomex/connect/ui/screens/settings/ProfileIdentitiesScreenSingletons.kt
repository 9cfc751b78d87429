/*
 * Wraps the empty-identities hint once in a composable lambda instance, exposed as a function of a
 * Composer and an Int.
 */
package com.velnomex.connect.ui.screens.settings

import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton lambda holder for the profile identities screen.
 */
@OptIn(ComposeCompilerApi::class)
object ProfileIdentitiesScreenSingletons {
  /**
   * A plain as cast works here, unlike the Function3 casts for the licence items, because the
   * instance's arity is two, matching Function2.
   */
  internal var emptyHint: Function2<Composer, Int, Unit> = composableLambdaInstance(-828375332, false,
      EmptyIdentitiesHint) as Function2<Composer, Int, Unit>
}
