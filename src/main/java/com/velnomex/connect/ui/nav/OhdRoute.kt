/*
 * Lists every navigation destination as a singleton of one sealed class holding the string that
 * callers navigate to. A destination with arguments also holds a pattern with placeholders, which
 * is what OhdNavHost registers, plus a builder that fills the pattern in. Each builder runs its
 * value through Uri.encode, so spaces, slashes or question marks in the value cannot change the
 * route's shape.
 */
package com.velnomex.connect.ui.nav

import android.net.Uri

/**
 * Every destination of the app. [route] is what callers navigate to; [pattern] is what
 * [OhdNavHost] registers, with the destination's arguments.
 */
sealed class OhdRoute(val route: String, val pattern: String = route) {
    /**
     * With no pattern given, pattern defaults to route, so a destination without arguments
     * registers and navigates with the same string.
     */
    data object Home : OhdRoute("home")
    /**
     * A query argument is optional: the bare route still matches. For example,
     * withPreselect("blood pressure") gives "measurement?preselect=blood%20pressure".
     */
    data object Measurement : OhdRoute("measurement", "measurement?preselect={preselect}") {
        fun withPreselect(kind: String) = "measurement?preselect=${Uri.encode(kind)}"
    }
    data object SymptomLog : OhdRoute("symptom_log")
    data object LogPainScore : OhdRoute("log_pain_score")
    data object LogUrineStrip : OhdRoute("log_urine_strip")
    data object FormBuilder : OhdRoute("form_builder")
    data object Food : OhdRoute("food")
    /**
     * The same query form as Measurement, but filled from a food code.
     */
    data object LogFoodSearch : OhdRoute("log_food_search", "log_food_search?prefill={prefill}") {
        fun withPrefill(code: String) = "log_food_search?prefill=${Uri.encode(code)}"
    }
    /**
     * A path argument must be present. forName("Apple/pear") gives "food_detail/Apple%2Fpear",
     * because an unencoded slash would add a path segment and the pattern would not match.
     */
    data object FoodDetail : OhdRoute("food_detail", "food_detail/{name}") {
        fun forName(name: String) = "food_detail/${Uri.encode(name)}"
    }
    data object Medication : OhdRoute("medication")
    data object MedicationLibrary : OhdRoute("medication_library")
    data object RecentEvents : OhdRoute("recent_events")
    /**
     * The ulid is encoded into a single path segment, just as in FoodDetail.
     */
    data object EditEvent : OhdRoute("edit_event", "edit_event/{ulid}") {
        fun forUlid(ulid: String) = "edit_event/${Uri.encode(ulid)}"
    }
    data object Notifications : OhdRoute("notifications")
    data object Sources : OhdRoute("sources")
    data object OnboardingStorage : OhdRoute("onboarding_storage")
    data object ImportChooser : OhdRoute("import_chooser")
    data object ImportSamsungEcg : OhdRoute("import_samsung_ecg")
    data object ImportCsv : OhdRoute("import_csv")
    data object ImportJsonl : OhdRoute("import_jsonl")
    data object Settings : OhdRoute("settings")
    /**
     * Slash-separated settings routes are literal strings with no placeholders, so each must match
     * exactly as written.
     */
    data object SettingsStorage : OhdRoute("settings/storage")
    data object SettingsAccess : OhdRoute("settings/access")
    data object SettingsForms : OhdRoute("settings/forms")
    data object SettingsFood : OhdRoute("settings/food")
    data object SettingsHealthConnect : OhdRoute("settings/health_connect")
    data object SettingsActivities : OhdRoute("settings/activities")
    data object SettingsReminders : OhdRoute("settings/reminders")
    data object SettingsCord : OhdRoute("settings/cord")
    data object SettingsAbout : OhdRoute("settings/about")
    data object SettingsLicences : OhdRoute("settings/licences")
    data object SettingsProfileRecovery : OhdRoute("settings/profile/recovery")
    data object SettingsProfilePlan : OhdRoute("settings/profile/plan")
    data object SettingsProfileIdentities : OhdRoute("settings/profile/identities")
    data object OperatorGrants : OhdRoute("operator/grants")
    data object OperatorPending : OhdRoute("operator/pending")
    data object OperatorCases : OhdRoute("operator/cases")
    data object OperatorAudit : OhdRoute("operator/audit")
    data object OperatorEmergency : OhdRoute("operator/emergency")
    data object OperatorExport : OhdRoute("operator/export")
    data object CordChat : OhdRoute("cord_chat")
}
