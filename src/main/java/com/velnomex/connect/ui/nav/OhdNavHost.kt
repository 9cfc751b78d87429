/*
 * Builds the app's NavHost, mapping each OhdRoute to the composable that draws it and passing down
 * the host's padding, the NavHostController and the toast callback. Destinations with arguments
 * register their pattern and declare those arguments. The others register the plain route. Some
 * destinations are route objects created inside the composable lambda and called with the
 * AnimatedContentScope and back-stack entry; others receive only the entry or nothing.
 */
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
 * The app's navigation graph: every destination under its [OhdRoute].
 * Home is the start destination; [toast] shows a message in the host's snackbar.
 */
@Composable
fun OhdNavHost(
    navController: NavHostController,
    contentPadding: PaddingValues,
    toast: (String) -> Unit,
) {
    // Declares an optional string argument with null as its default, so plain "measurement" still
    // matches "measurement?preselect={preselect}" with preselect left null.
    val optional = { name: String -> navArgument(name) { type = NavType.StringType; nullable = true; defaultValue = null } }
    // Every route below is matched against this controller's back stack, with Home as its start
    // destination.
    NavHost(navController = navController, startDestination = OhdRoute.Home.route) {
        composable(OhdRoute.Home.route) {
            // HomeScreen gets navigate directly, so any route string it passes, including builder
            // output such as withPreselect, is opened as given.
            HomeScreen(contentPadding = contentPadding, onNavigate = { route -> navController.navigate(route) })
        }
        // Logging
        composable(OhdRoute.Measurement.pattern, arguments = listOf(optional("preselect"))) { entry ->
            with(MeasurementRoute(navController, toast, contentPadding)) { Content(entry) }
        }
        // The route object is constructed inside the composable lambda, so a new instance is
        // created each time this destination recomposes.
        composable(OhdRoute.SymptomLog.route) { entry -> with(SymptomLogRoute(navController, toast, contentPadding)) { Content(entry) } }
        // this is the AnimatedContentScope receiver of the composable lambda, passed on together
        // with the entry.
        composable(OhdRoute.LogPainScore.route) { entry -> NavHostPainScoreEntry(navController, toast, contentPadding)(this, entry) }
        composable(OhdRoute.LogUrineStrip.route) { entry -> with(UrineStripRoute(navController, toast, contentPadding)) { Content(entry) } }
        composable(OhdRoute.FormBuilder.route) { entry -> NavHostFormBuilderEntry(navController, toast, contentPadding)(this, entry) }
        composable(OhdRoute.SettingsForms.route) { entry -> FormsSettingsDestination(contentPadding, navController)(this, entry) }
        // Food and medication
        composable(OhdRoute.Food.route) { entry -> FoodRoute(navController, toast, contentPadding)(this, entry) }
        // orEmpty turns an absent prefill argument into empty text, so FoodSearchScreen always
        // gets a non-null String.
        composable(OhdRoute.LogFoodSearch.pattern, arguments = listOf(optional("prefill"))) { entry ->
            FoodSearchScreen(
                prefill = entry.arguments?.getString("prefill").orEmpty(),
                onBack = { navController.popBackStack() },
                onOpen = { name -> navController.navigate(OhdRoute.FoodDetail.forName(name)) },
                contentPadding = contentPadding,
            )
        }
        // The name argument is not nullable, so only food_detail/<name> matches this destination.
        composable(OhdRoute.FoodDetail.pattern, arguments = listOf(navArgument("name") { type = NavType.StringType })) { entry ->
            with(FoodDetailRoute(navController, toast, contentPadding)) { Content(entry) }
        }
        composable(OhdRoute.SettingsFood.route) { entry -> FoodSettingsDestination(contentPadding, navController)(this, entry) }
        composable(OhdRoute.Medication.route) { entry -> MedicationDestination(navController, contentPadding, toast)(this, entry) }
        composable(OhdRoute.MedicationLibrary.route) { entry -> MedicationLibraryDestination(navController, toast, contentPadding)(this, entry) }
        // History and reminders
        composable(OhdRoute.RecentEvents.route) { entry -> NavHostRecentEventsEntry(contentPadding, navController)(this, entry) }
        // Edit takes a required ulid path argument, built by OhdRoute.EditEvent.forUlid.
        composable(OhdRoute.EditEvent.pattern, arguments = listOf(navArgument("ulid") { type = NavType.StringType })) { entry ->
            with(OhdNavHostEditEventRoute(contentPadding, navController, toast)) { invoke(entry) }
        }
        composable(OhdRoute.Notifications.route) { entry -> NotificationsDestination(navController, contentPadding)(this, entry) }
        // These route objects are called with the entry alone, without the animation scope.
        composable(OhdRoute.SettingsReminders.route) { entry -> RemindersSettingsRoute(contentPadding, navController)(entry) }
        // Access and profile
        composable(OhdRoute.SettingsAccess.route) { entry -> AccessSettingsDestination(contentPadding, navController)(this, entry) }
        // Operator destinations ignore the back-stack entry; the content lambda receives the
        // OperatorScaffold's inner padding, and Grants, Pending and Cases get the toast as well.
        composable(OhdRoute.OperatorGrants.route) { OperatorGrantsRoute(navController, contentPadding) { inner -> GrantsContent(inner, toast) } }
        composable(OhdRoute.OperatorPending.route) { OperatorPendingRoute(navController, contentPadding) { inner -> PendingContent(inner, toast) } }
        composable(OhdRoute.OperatorCases.route) { OperatorCasesRoute(navController, contentPadding) { inner -> CasesContent(inner, toast) } }
        composable(OhdRoute.OperatorAudit.route) { OperatorAuditRoute(navController, contentPadding) { inner -> AuditLogContent(inner) } }
        // Emergency takes the toast and builds its own content rather than receiving a content
        // lambda.
        composable(OhdRoute.OperatorEmergency.route) { OperatorEmergencyRoute(navController, contentPadding, toast) }
        composable(OhdRoute.OperatorExport.route) { OperatorExportRoute(navController, contentPadding) { inner -> ExportContent(inner, toast) } }
        composable(OhdRoute.SettingsProfileRecovery.route) { entry -> RecoveryCodeRoute(contentPadding, navController)(entry) }
        composable(OhdRoute.SettingsProfilePlan.route) { entry -> ProfilePlanRoute(contentPadding, navController)(entry) }
        composable(OhdRoute.SettingsProfileIdentities.route) { entry -> ProfileIdentitiesRoute(contentPadding, navController)(entry) }
        // Settings and sources
        composable(OhdRoute.Settings.route) { entry -> SettingsHubDestination(navController, contentPadding)(this, entry) }
        composable(OhdRoute.SettingsStorage.route) { entry -> NavHostStorageSettingsEntry(contentPadding, navController, toast)(this, entry) }
        // with(...) makes the route object the receiver, so invoke(entry) calls its own invoke.
        composable(OhdRoute.OnboardingStorage.route) { entry -> with(OhdNavHostOnboardingStorageRoute(navController, contentPadding)) { invoke(entry) } }
        composable(OhdRoute.Sources.route) { entry -> with(OhdNavHostSourcesRoute(navController, contentPadding)) { invoke(entry) } }
        composable(OhdRoute.SettingsActivities.route) { entry -> ActivitiesSettingsDestination(contentPadding, navController)(this, entry) }
        composable(OhdRoute.SettingsAbout.route) { entry -> AboutRoute(contentPadding, navController)(entry) }
        composable(OhdRoute.SettingsLicences.route) { entry -> LicencesRoute(contentPadding, navController)(entry) }
        // Imports and Health Connect
        composable(OhdRoute.ImportChooser.route) { entry -> with(OhdNavHostImportChooserRoute(navController, contentPadding)) { invoke(entry) } }
        // The Samsung ECG import screen is reached from here by its plain route, without
        // arguments.
        composable(OhdRoute.ImportSamsungEcg.route) { entry -> with(OhdNavHostImportSamsungEcgRoute(contentPadding, navController)) { invoke(entry) } }
        composable(OhdRoute.ImportCsv.route) { entry -> ImportCsvDestination(navController, contentPadding)(this, entry) }
        composable(OhdRoute.ImportJsonl.route) { entry -> ImportJsonlDestination(navController, contentPadding)(this, entry) }
        composable(OhdRoute.SettingsHealthConnect.route) { entry -> HealthConnectSettingsDestination(contentPadding, navController)(this, entry) }
        // Assistant
        composable(OhdRoute.SettingsCord.route) { entry -> CordSettingsRoute(contentPadding, navController)(entry) }
        // The chat destination ignores its entry; CordChatRoute handles back by popping the stack.
        composable(OhdRoute.CordChat.route) { CordChatRoute(navController, contentPadding) }
    }
}
