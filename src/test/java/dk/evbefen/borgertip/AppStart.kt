/*
 * Walks the app's screens the way a launcher would, under Robolectric with native graphics and a
 * paused main looper. start resolves the launcher activity and builds it. It then settles and
 * reads the intent that screen started, which becomes the next screen, up to ten screens. report
 * prints each screen and draws its decor view into a numbered PNG. This settle waits for two quiet
 * seconds of the looper alone and does not watch network requests.
 */
package dk.evbefen.borgertip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

/**
 * The host's part of a start, run by the README's start command (not a test): starts the launcher activity
 * named by the manifest, lets the app run until it settles, follows each activity it starts, and for each
 * screen prints the activity, its title and visible texts and saves a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class AppStart {

    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // queryIntentActivities resolves the launcher entry. first() fails the run if there is
        // none.
        var intent: Intent? = launcher.setClassName(app, app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name)
        // Old screenshots are deleted so that numbering starts again at 01.
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var count = 0
        // The cap of ten stops two activities that start each other from looping forever.
        while (intent != null && count < 10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            // Read right after settle, so the intent is the one this screen started. Reading it
            // also removes it from the shadow's queue.
            val started = shadowOf(app).nextStartedActivity
            // Names follow order and class: the first screen becomes 01- followed by the
            // activity's simple name and .png.
            report(activity, File(screens, "%02d-%s.png".format(++count, type.simpleName)))
            // An intent with no explicit component cannot be turned into a class, so the walk ends
            // there.
            intent = started?.takeIf { it.component != null }
        }
    }

    /** Runs the main looper while the app's background work goes on, until nothing changes for two seconds. */
    private fun settle(limitMillis: Long = 30000) {
        val end = System.currentTimeMillis() + limitMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            val looper = shadowOf(Looper.getMainLooper())
            // An idle looper with nothing scheduled counts as quiet. Any pending or scheduled task
            // restarts the two-second window.
            if (looper.isIdle && looper.nextScheduledTaskTime.toMillis() == 0L) Thread.sleep(100) else quietSince = System.currentTimeMillis()
            // The clock advances 100 ms each round, so delayed tasks come due.
            looper.idleFor(java.time.Duration.ofMillis(100))
        }
    }

    private fun report(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}: ${activity.title}")
        texts(root).forEach { println("   $it") }
        // A view that was never laid out has zero size, and createBitmap rejects zero sizes, so no
        // PNG is written then.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality of 100 has no effect.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   [${png.path}]")
        }
    }

    /**
     * Walks the tree depth first. It skips hidden subtrees entirely and drops blank texts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
