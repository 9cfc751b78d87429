/*
 * Launches MainActivity once under Robolectric with native graphics, on a 411 by 891 dp screen. It
 * passes the route property to the activity as EXTRA_ROUTE when that property is set. It then
 * prints every text in the semantics tree and draws the window's decor view into a PNG. The shot
 * property picks the output path, with target/screen.png as the default.
 */
package com.velnomex.connect

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): starts MainActivity under Robolectric,
 * opens the route given as -Droute=..., prints the texts on the screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    /**
     * An empty compose rule, because the activity is launched by hand with its own intent rather
     * than by the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // A missing or blank route leaves the intent without the extra, so the activity starts
        // normally.
        System.getProperty("route")?.takeIf { it.isNotBlank() }?.let { intent.putExtra(MainActivity.EXTRA_ROUTE, it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            println("---- screen texts ----")
            // The unmerged tree keeps each text on its own node instead of merged into a parent.
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
            val out = File(System.getProperty("shot", "target/screen.png")).absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's size. The NATIVE graphics mode on the class
                // lets draw render real pixels here.
                val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bmp))
                // Creates missing parent directories, such as target for the default path.
                out.parentFile?.mkdirs()
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("---- screenshot: $out ----")
        }
    }

    /**
     * Depth-first: a node's own texts come before its children's, in child order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
