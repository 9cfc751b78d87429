/*
 * Models one user-entered measurement as a closed set of cases, each holding its reading and the
 * unit it was taken in.
 */
package com.velnomex.connect.ui.screens._shared

/** A single measurement entered by the user. */
sealed interface MeasurementEntry {
    /**
     * Holds two integer readings and, unlike the other cases, no unit field.
     */
    data class BloodPressure(val systolic: Int, val diastolic: Int) : MeasurementEntry

    data class BodyTemperature(val value: Double, val unit: TemperatureUnit) : MeasurementEntry

    data class BodyWeight(val value: Double, val unit: WeightUnit) : MeasurementEntry

    data class Glucose(val value: Double, val unit: GlucoseUnit) : MeasurementEntry
}
