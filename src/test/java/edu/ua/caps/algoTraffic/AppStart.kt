package edu.ua.caps.algoTraffic

import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (`mvn -q test-compile exec:exec`): the stand-ins started, MainActivity launched under
 * Robolectric, the host, its first screen settled, then what is on screen printed and a PNG of the window written
 * to target/screen.png. With -Dstart.introCompleted=true the app starts as on a later start, past its intro.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHost.prepare(introCompleted = System.getProperty("start.introCompleted").toBoolean())
        val activity = AppHost.start().get()
        println("---- on screen ----")
        AppHost.screen(activity.window.decorView).forEach(::println)
        println("---- end ----")
        File("target/screen.png").outputStream().use {
            activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
