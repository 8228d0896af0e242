package br.com.alveren.vendas

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.alveren.vendas.data.local.LoginPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The top-level DataStore delegate keeps its first instance, whose file lived in an earlier test's
 * application: let it open a new, empty one in this test's application.
 */
fun resetDataStore() {
    val delegate = Class.forName("br.com.alveren.vendas.data.local.DataStoreKt")
        .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

/**
 * Drives the real app from MainActivity against the backend stand-in, as a user taps through it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {
    // Effects resume on the main thread, as on a device (the test's own dispatcher resumes them on
    // whatever thread DataStore or OkHttp answered on).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)
    lateinit var backend: TestBackend
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun startBackend() {
        backend = TestBackend()
        resetDataStore()
    }

    @After
    fun stopBackend() {
        scenario.close()
        backend.close()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    /** Waits, running what the main looper has queued (DataStore's and OkHttp's answers resume there). */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitForText(text: String) = waitFor {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Launches the app, saves the branch token and the stand-in's URL in the token dialog. */
    fun configure() {
        launch()
        compose.onNodeWithText("Configurar token").performClick()
        field("X-Api-Token").performTextReplacement(TestBackend.TOKEN)
        field("URL Backend").performTextReplacement(backend.url)
        compose.onNodeWithText("Salvar").performClick()
        waitForText("Token configurado")
        val preferences = LoginPreferences(ApplicationProvider.getApplicationContext())
        waitFor { runBlocking { preferences.getBackendUrl() } == backend.url }
    }

    fun login(operador: String = "maria", senha: String = "1234") {
        field("Operador").performTextReplacement(operador)
        field("Senha").performTextReplacement(senha)
        compose.onNodeWithText("Entrar").performClick()
    }

    /** From a fresh start to the catalog with the given seller. */
    fun openCatalog(seller: String = "Carlos Souza") {
        configure()
        login()
        waitForText(seller)
        compose.onNodeWithText(seller).performClick()
        compose.onNodeWithText("Confirmar").performClick()
        waitForText("R$ 24")
    }

    /** Answers the activity the app started for a result (the camera's or the speech recognizer's). */
    fun answerActivity(data: Intent): Intent {
        lateinit var started: Intent
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            started = shadow.nextStartedActivityForResult.intent
            shadow.receiveResult(started, Activity.RESULT_OK, data)
        }
        compose.waitForIdle()
        return started
    }
}
