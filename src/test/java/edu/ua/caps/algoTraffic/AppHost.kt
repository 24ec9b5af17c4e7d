@file:OptIn(ExperimentalComposeUiApi::class)

package edu.ua.caps.algoTraffic

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.dataStoreFile
import androidx.test.core.app.ApplicationProvider
import edu.ua.caps.algoTraffic.auth.AuthStateManager
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import stubs.StandIns

/**
 * The host's side of a run: the stand-ins started and pointed at, a browser for the sign-in step, and the
 * first start of the app as its users start it (MainActivity), with what is on screen read back.
 */
object AppHost {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Starts the stand-ins and readies the host; with [introCompleted] the app starts past its intro, as on a later start. */
    fun prepare(introCompleted: Boolean) {
        // Frames run only as looper time is advanced, so the map's endless ticker animations can't keep an idle
        // looper running (and its clock moving) for ever.
        ShadowChoreographer.setPaused(true)
        StandIns.start()
        installBrowser()
        AuthStateManager.getInstance(app).replace(AuthState())
        if (introCompleted) runBlocking {
            app.dataStoreFile("user_preferences.json").apply { parentFile?.mkdirs() }.outputStream().use {
                UserPreferencesSerializer.writeTo(UserPreferencesSerializer.defaultValue.copy(hasCompletedIntro = true), it)
            }
        }
    }

    /** Lets the main looper, the Compose clock and the app's network calls run for [millis] of looper time. */
    fun settle(millis: Long = 3_000) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Idles until [done], failing after a minute. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The host's browser: it opens AppAuth's request and hands the sign-in server's redirect back to AppAuth. */
    fun browse(request: Intent): Intent {
        val host = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request).setup()
        val page = URL(shadowOf(host.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = Uri.parse(page.getHeaderField("Location"))
        host.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume()
        return shadowOf(host.get()).resultIntent
    }

    private fun installBrowser() {
        val browser = "org.example.browser"
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = browser; signatures = arrayOf(Signature("00")) })
        packageManager.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" }
                filter = IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
                }
            })
    }

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** MainActivity started as its users start it, its first screen settled. */
    fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it; settle() }

    /**
     * Ends the run's activities (call it @After). Compose keeps the main thread's Choreographer for later tests in
     * the JVM: with the activities gone their last frame runs, so none is left pending when Robolectric clears the
     * looper (a pending one would hold every later composition back).
     */
    fun finish() {
        started.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        started.clear()
        settle(1_000)
    }

    /** The first node on [activity]'s screen whose text, description or tag is [label] (or holds it, unless [exact]). */
    fun find(activity: Activity, label: String, exact: Boolean = true): SemanticsNode? = matches(activity, label, exact).firstOrNull()

    /** Every node on [activity]'s screen, in tree order. */
    fun nodes(activity: Activity): List<SemanticsNode> =
        composeRoots(activity.window.decorView).flatMap { root -> nodes(root.semanticsOwner.unmergedRootSemanticsNode) }

    /** Every node on [activity]'s screen labelled [label] (or holding it, unless [exact]), in tree order. */
    fun matches(activity: Activity, label: String, exact: Boolean = true) =
        nodes(activity).filter { n -> labels(n).any { if (exact) it == label else it.contains(label) } }

    /** Lays out what Compose left pending (the host draws no frame, and a sheet grown to its content is measured in one), then settles. */
    fun layOut(activity: Activity) {
        composeRoots(activity.window.decorView)
        settle(1_500)
    }

    fun shows(activity: Activity, label: String, exact: Boolean = true) = find(activity, label, exact) != null

    /** Taps the nearest clickable node at or above the first node labelled [label] that has one, then settles. */
    fun click(activity: Activity, label: String, exact: Boolean = true, settleMillis: Long = 1_500) {
        val labelled = matches(activity, label, exact)
        check(labelled.isNotEmpty()) { "\"$label\" not on screen:\n" + screen(activity.window.decorView).joinToString("\n") }
        val onClick = labelled.firstNotNullOfOrNull { n ->
            generateSequence(n) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick)?.action }
        }
        checkNotNull(onClick) { "\"$label\" is not clickable" }.invoke()
        settle(settleMillis)
    }

    /** Types [text] into the text field labelled or holding [label], then settles. */
    fun type(activity: Activity, label: String, text: String, settleMillis: Long = 1_500) {
        var n: SemanticsNode? = checkNotNull(find(activity, label, exact = false)) { "\"$label\" not on screen" }
        while (n != null && n.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent
        checkNotNull(n?.config?.getOrNull(SemanticsActions.SetText)?.action) { "\"$label\" takes no text" }.invoke(AnnotatedString(text))
        settle(settleMillis)
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun labels(n: SemanticsNode) = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text },
        n.config.getOrNull(SemanticsProperties.EditableText)?.text,
        n.config.getOrNull(SemanticsProperties.TestTag),
    ) + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Texts, descriptions and tags on screen, one line each, indented by depth in the semantics tree. */
    fun screen(view: View): List<String> = composeRoots(view).flatMap { root ->
        mutableListOf<String>().also { dump(root.semanticsOwner.unmergedRootSemanticsNode, 0, it) }
    }

    /** The window's compose roots, laid out first: the host draws no frames, and Compose lays out (a lazy list composes its rows) as it draws. */
    private fun composeRoots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v.also { it.measureAndLayoutForTest() })
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dump(n: SemanticsNode, depth: Int, out: MutableList<String>) {
        val texts = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
        val tag = n.config.getOrNull(SemanticsProperties.TestTag)
        if (texts != null || desc != null || tag != null) {
            out += "  ".repeat(depth) + listOfNotNull(texts?.let { "text=\"$it\"" }, desc?.let { "desc=\"$it\"" }, tag?.let { "tag=$it" })
                .joinToString(" ")
        }
        n.children.forEach { dump(it, depth + 1, out) }
    }
}
