package com.velnomex.connect

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.rememberNavController
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.nav.OhdNavHost
import com.velnomex.connect.ui.nav.showToast
import com.velnomex.connect.ui.theme.OhdTheme
import kotlinx.coroutines.launch

/**
 * The app's one activity: opens the on-device store, then shows the navigation graph with a
 * snackbar for the routes' messages. An intent extra [EXTRA_ROUTE] opens that route on start.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OhdStorageHolder.open(this)
        val startRoute = intent?.getStringExtra(EXTRA_ROUTE)
        setContent {
            OhdTheme {
                val snackbar = remember { SnackbarHostState() }
                val scope = rememberCoroutineScope()
                val navController = rememberNavController()
                Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
                    OhdNavHost(
                        navController = navController,
                        contentPadding = padding,
                        toast = { msg -> scope.launch { showToast(snackbar, msg) } },
                    )
                    // Scaffold composes its content after this scope's effects, so this waits for the graph.
                    LaunchedEffect(startRoute) { startRoute?.let { navController.navigate(it) } }
                }
            }
        }
    }

    companion object {
        const val EXTRA_ROUTE = "com.velnomex.connect.ROUTE"
    }
}
