package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Inner item body for [LicencesScreenSingletons.kotlinLicence] (Kotlin and kotlinx.coroutines).
 * An anonymous function returning Any: the Compose compiler leaves it a plain 3-argument function,
 * which kotlinLicence invokes as Function3 (a wrapped Unit lambda reports arity 2 and fails that cast).
 */
internal val KotlinLicenceItem: @Composable LazyItemScope.() -> Any = @Composable fun LazyItemScope.(): Any {
  LicenceItem(name = "Kotlin and kotlinx.coroutines", licence = "Apache License 2.0")
  return Unit
}
