package com.jaltevex

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.jaltevex.standin.StandInServer
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The host's part under Robolectric, and no more: the stand-in server with the setting that points the app at it,
 * the content providers Android would start, handing a started activity and its result on, and letting Volley's
 * answers arrive on the main looper.
 */
object Host {
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("jaltevex.server", it.baseUrl()) }
    }

    /** Starts MainActivity as the launcher would, with a user stored in the "default" preferences when given. */
    fun start(pseudo: String? = null, idUser: Int = 0, langue: String? = null): ActivityController<MainActivity> {
        System.setProperty("jaltevex.server", server.baseUrl())  // one server per Robolectric sandbox
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("default", 0).edit()
        if (pseudo != null) prefs.putString("pseudo_user", pseudo).putInt("id_user", idUser)
        if (langue != null) prefs.putString("langue", langue)
        prefs.commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jaltevex.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.jaltevex.com.squareup.picasso")
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper (and its clock) until the condition holds; answers come from real server threads. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Builds the activity that [from] started last, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).peekNextStartedActivity()
        check(intent?.component?.className == type.name) { "expected ${type.simpleName}, started: $intent" }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    fun returnResult(from: Activity, to: Activity) {
        check(from.isFinishing) { "${from.javaClass.simpleName} did not finish" }
        val started = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Saves a picture of what the activity shows under target/ (needs @GraphicsMode(NATIVE)) and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
