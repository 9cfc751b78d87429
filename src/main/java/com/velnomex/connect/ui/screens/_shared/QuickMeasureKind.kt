/*
 * Names the same four kinds that MeasurementEntry has cases for.
 */
package com.velnomex.connect.ui.screens._shared

enum class QuickMeasureKind {
    BloodPressure,
    Glucose,
    BodyWeight,
    BodyTemperature,
}
