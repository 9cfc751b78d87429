package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Inner item body for [LicencesScreenSingletons.jnaLicence] (JNA).
 * An anonymous function returning Any: the Compose compiler leaves it a plain 3-argument function,
 * which jnaLicence invokes as Function3 (a wrapped Unit lambda reports arity 2 and fails that cast).
 */
internal val JnaLicenceItem: @Composable LazyItemScope.() -> Any = @Composable fun LazyItemScope.(): Any {
  LicenceItem(name = "JNA", licence = "Apache License 2.0 or LGPL 2.1")
  return Unit
}
