package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.velnomex.connect.ui.screens.AuditLogContent
import com.velnomex.connect.ui.screens.CasesContent
import com.velnomex.connect.ui.screens.ExportContent
import com.velnomex.connect.ui.screens.FoodSearchScreen
import com.velnomex.connect.ui.screens.GrantsContent
import com.velnomex.connect.ui.screens.HomeScreen
import com.velnomex.connect.ui.screens.PendingContent

/**
 * The app's navigation graph: every destination class of this package under its [OhdRoute].
 * Home is the start destination; [toast] shows a message in the host's snackbar.
 */
@Composable
fun OhdNavHost(
    navController: NavHostController,
    contentPadding: PaddingValues,
    toast: (String) -> Unit,
) {
    val nav = navController
    val pad = contentPadding
    val optional = { name: String -> navArgument(name) { type = NavType.StringType; nullable = true; defaultValue = null } }
    NavHost(navController = nav, startDestination = OhdRoute.Home.route) {
        composable(OhdRoute.Home.route) {
            HomeScreen(contentPadding = pad, onNavigate = { route -> nav.navigate(route) })
        }
        // Logging
        composable(OhdRoute.Measurement.pattern, arguments = listOf(optional("preselect"))) { entry ->
            with(MeasurementRoute(nav, toast, pad)) { Content(entry) }
        }
        composable(OhdRoute.SymptomLog.route) { entry -> with(SymptomLogRoute(nav, toast, pad)) { Content(entry) } }
        composable(OhdRoute.LogPainScore.route) { entry -> NavHostPainScoreEntry(nav, toast, pad)(this, entry) }
        composable(OhdRoute.LogUrineStrip.route) { entry -> with(UrineStripRoute(nav, toast, pad)) { Content(entry) } }
        composable(OhdRoute.FormBuilder.route) { entry -> NavHostFormBuilderEntry(nav, toast, pad)(this, entry) }
        composable(OhdRoute.SettingsForms.route) { entry -> FormsSettingsDestination(pad, nav)(this, entry) }
        // Food and medication
        composable(OhdRoute.Food.route) { entry -> NavHostScreen(nav, toast, pad)(this, entry) }
        composable(OhdRoute.LogFoodSearch.pattern, arguments = listOf(optional("prefill"))) { entry ->
            FoodSearchScreen(
                prefill = entry.arguments?.getString("prefill").orEmpty(),
                onBack = { nav.popBackStack() },
                onOpen = { name -> nav.navigate(OhdRoute.FoodDetail.forName(name)) },
                contentPadding = pad,
            )
        }
        composable(OhdRoute.FoodDetail.pattern, arguments = listOf(navArgument("name") { type = NavType.StringType })) { entry ->
            with(FoodDetailRoute(nav, toast, pad)) { Content(entry) }
        }
        composable(OhdRoute.SettingsFood.route) { entry -> FoodSettingsDestination(pad, nav)(this, entry) }
        composable(OhdRoute.Medication.route) { entry -> MedicationDestination(nav, pad, toast)(this, entry) }
        composable(OhdRoute.MedicationLibrary.route) { entry -> MedicationLibraryDestination(nav, toast, pad)(this, entry) }
        // History and reminders
        composable(OhdRoute.RecentEvents.route) { entry -> NavHostRecentEventsEntry(pad, nav)(this, entry) }
        composable(OhdRoute.EditEvent.pattern, arguments = listOf(navArgument("ulid") { type = NavType.StringType })) { entry ->
            with(OhdNavHostEditEventRoute(pad, nav, toast)) { invoke(entry) }
        }
        composable(OhdRoute.Notifications.route) { entry -> NotificationsDestination(nav, pad)(this, entry) }
        composable(OhdRoute.SettingsReminders.route) { entry -> RemindersSettingsRoute(pad, nav)(entry) }
        // Access and profile
        composable(OhdRoute.SettingsAccess.route) { entry -> AccessSettingsDestination(pad, nav)(this, entry) }
        composable(OhdRoute.OperatorGrants.route) { NavGraphOhdNavHost32(nav, pad) { inner -> GrantsContent(inner, toast) } }
        composable(OhdRoute.OperatorPending.route) { NavGraphOhdNavHost33(nav, pad) { inner -> PendingContent(inner, toast) } }
        composable(OhdRoute.OperatorCases.route) { NavGraphOhdNavHost34(nav, pad) { inner -> CasesContent(inner, toast) } }
        composable(OhdRoute.OperatorAudit.route) { NavGraphOhdNavHost35(nav, pad) { inner -> AuditLogContent(inner) } }
        composable(OhdRoute.OperatorEmergency.route) { NavGraphOhdNavHost36(nav, pad, toast) }
        composable(OhdRoute.OperatorExport.route) { NavGraphOhdNavHost37(nav, pad) { inner -> ExportContent(inner, toast) } }
        composable(OhdRoute.SettingsProfileRecovery.route) { entry -> RecoveryCodeRoute(pad, nav)(entry) }
        composable(OhdRoute.SettingsProfilePlan.route) { entry -> ProfilePlanRoute(pad, nav)(entry) }
        composable(OhdRoute.SettingsProfileIdentities.route) { entry -> ProfileIdentitiesRoute(pad, nav)(entry) }
        // Settings and sources
        composable(OhdRoute.Settings.route) { entry -> SettingsHubDestination(nav, pad)(this, entry) }
        composable(OhdRoute.SettingsStorage.route) { entry -> NavHostStorageSettingsEntry(pad, nav, toast)(this, entry) }
        composable(OhdRoute.OnboardingStorage.route) { entry -> with(OhdNavHostOnboardingStorageRoute(nav, pad)) { invoke(entry) } }
        composable(OhdRoute.Sources.route) { entry -> with(OhdNavHostSourcesRoute(nav, pad)) { invoke(entry) } }
        composable(OhdRoute.SettingsActivities.route) { entry -> ActivitiesSettingsDestination(pad, nav)(this, entry) }
        composable(OhdRoute.SettingsAbout.route) { entry -> AboutRoute(pad, nav)(entry) }
        composable(OhdRoute.SettingsLicences.route) { entry -> LicencesRoute(pad, nav)(entry) }
        // Imports and Health Connect
        composable(OhdRoute.ImportChooser.route) { entry -> with(OhdNavHostImportChooserRoute(nav, pad)) { invoke(entry) } }
        composable(OhdRoute.ImportSamsungEcg.route) { entry -> with(OhdNavHostImportSamsungEcgRoute(pad, nav)) { invoke(entry) } }
        composable(OhdRoute.ImportCsv.route) { entry -> ImportCsvDestination(nav, pad)(this, entry) }
        composable(OhdRoute.ImportJsonl.route) { entry -> ImportJsonlDestination(nav, pad)(this, entry) }
        composable(OhdRoute.SettingsHealthConnect.route) { entry -> HealthConnectSettingsDestination(pad, nav)(this, entry) }
        // Assistant
        composable(OhdRoute.SettingsCord.route) { entry -> CordSettingsRoute(pad, nav)(entry) }
        composable(OhdRoute.CordChat.route) { NavGraphOhdNavHost38(nav, pad) }
    }
}
