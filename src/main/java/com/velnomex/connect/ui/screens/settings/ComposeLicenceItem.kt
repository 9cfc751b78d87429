package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Inner item body for [LicencesScreenSingletons.composeLicence] (Jetpack Compose and AndroidX).
 * An anonymous function returning Any: the Compose compiler leaves it a plain 3-argument function,
 * which composeLicence invokes as Function3 (a wrapped Unit lambda reports arity 2 and fails that cast).
 */
internal val ComposeLicenceItem: @Composable LazyItemScope.() -> Any = @Composable fun LazyItemScope.(): Any {
  LicenceItem(name = "Jetpack Compose and AndroidX", licence = "Apache License 2.0")
  return Unit
}
