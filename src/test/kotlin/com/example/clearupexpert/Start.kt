/*
 * Starts MainActivity under Robolectric, prints the visible texts and saves a picture of the
 * screen. NATIVE graphics mode makes drawing produce real pixels.
 */
package com.example.clearupexpert

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start under Robolectric (see README): launches MainActivity, prints the texts on the
 * screen and writes a PNG of it (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the posted startup work first, so the texts and picture show the settled screen.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // Exact measure specs force a 1080×1920 layout to match the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // texts skips views that are not visible, and blank strings are dropped.
        texts(root).filter { it.isNotBlank() }.forEach { println(it) }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The output path comes from the start.png system property, or target/start.png.
        val out = File(System.getProperty("start.png", "target/start.png"))
        // PNG is lossless, so the quality value 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to " + out.absolutePath)
    }
}
