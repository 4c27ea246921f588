package cz.misarel.radiacz

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs the app under Robolectric, its host here, against the backend
 * stand-in from the launcher activity until the home screen is filled, and saves a screenshot to
 * target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val main = AppHost.launch()
        val categories = main.findViewById<RecyclerView>(R.id.radio_podle_stylu_recycler_view)
        AppHost.waitFor("the home screen") { (categories.adapter?.itemCount ?: 0) > 0 }
        val end = System.currentTimeMillis() + 3000
        AppHost.waitFor("the logos") { System.currentTimeMillis() > end }
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen shown; screenshot in target/screenshot.png")
    }
}
