package br.com.alveren.vendas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.alveren.vendas.data.local.LoginPreferences
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of starting the app (README: ./run.sh): Robolectric stands in for Android. It
 * starts the backend stand-in, stores its URL as the app's backend setting, launches MainActivity
 * as Android would and saves a screenshot of the first screen to target/screenshots/start.png.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        TestBackend().use { backend ->
            runBlocking { LoginPreferences(ApplicationProvider.getApplicationContext()).saveBackendUrl(backend.url) }
            ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
                repeat(20) { shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(100)) }
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Backend stand-in at ${backend.url}; screenshot: ${file.absolutePath}")
            }
        }
    }
}
