/*
 * Helpers that point the app at the server from StandInServer and run Android's main looper by
 * hand. The server starts on the first use of server. serverOn and serverSilent set the
 * jaltevex.server property, which MySingleton reads on every request, so setting it between calls
 * redirects the requests that follow. Volley answers come from network threads and are delivered
 * through the main looper, which the test must run itself. waitUntil and answered run it until a
 * result is visible.
 */
package com.jaltevex

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.jaltevex.classe.MySingleton
import com.google.firebase.provider.FirebaseInitProvider
import com.jaltevex.standin.StandInServer
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's part under Robolectric, and no more: the stand-in server with the setting that points the app at it,
 * the content providers Android would start, handing a started activity and its result on, and letting Volley's
 * answers arrive on the main looper.
 */
object Host {
    val server: StandInServer by lazy {
        // The property is set as soon as the server is up, so the first use already redirects the
        // app.
        StandInServer.start(0).also { System.setProperty("jaltevex.server", it.baseUrl()) }
    }

    /** Starts MainActivity as the launcher would, with a user stored in the "default" preferences when given. */
    fun start(pseudo: String? = null, idUser: Int = 0, langue: String? = null): ActivityController<MainActivity> {
        serverOn()  // one server per Robolectric sandbox
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the values are in place before
        // the activity reads them.
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("default", 0).edit()
        if (pseudo != null) prefs.putString("pseudo_user", pseudo).putInt("id_user", idUser)
        if (langue != null) prefs.putString("langue", langue)
        prefs.commit()
        // Registered before the activity is built, as Android would do when the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jaltevex.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.jaltevex.com.squareup.picasso")
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper (and its clock) until the condition holds; answers come from real server threads. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idleFor advances the looper's clock by 50 ms and runs whatever falls due, such as
            // Volley deliveries and animation steps. The sleep leaves real time to the server and
            // network threads. A condition that is never met fails after about 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Sends the app's requests to the stand-in, or to [path] on it: "/absent" answers 404, "/mention.html" an HTML page. */
    fun serverOn(path: String = "") {
        // With path "/absent" the base becomes <server>/absent#, so the path that serveur appends
        // lands after '#', in the fragment. The fragment isn't sent, so every request reaches
        // /absent.
        System.setProperty("jaltevex.server", server.baseUrl() + if (path.isEmpty()) "" else "$path#")
    }

    /** Sends the app's requests to a port that takes them and answers none: closing the socket makes them fail. */
    fun serverSilent(): ServerSocket = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also {
        // The backlog of 50 accepts connections that are never read; the caller owns the returned
        // socket.
        System.setProperty("jaltevex.server", "http://127.0.0.1:" + it.localPort)
    }

    /** Runs [action], then the main looper until each request it sent is answered and its listener has run. */
    fun answered(action: () -> Unit) {
        val queue = MySingleton.getInstance(ApplicationProvider.getApplicationContext()).requestQueue
        // A concurrent set, because Volley reports events from its own threads.
        val open = ConcurrentHashMap.newKeySet<Request<*>>()
        val count = RequestQueue.RequestEventListener { request, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request)
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(request)
        }
        // The listener is added before action runs so none of its requests are missed, and removed
        // in finally so later calls start clean.
        queue.addRequestEventListener(count)
        try {
            action()
            waitUntil("answers") { open.isEmpty() }
        } finally {
            queue.removeRequestEventListener(count)
        }
    }

    /** Waits for an error logged under [tag] and returns the messages of those errors: Android's Log refuses null. */
    fun errors(tag: String): List<String?> {
        waitUntil("error under $tag") { ShadowLog.getLogsForTag(tag).any { it.type == Log.ERROR } }
        // Returns every error under the tag, including earlier ones, not only the error that ended
        // the wait.
        return ShadowLog.getLogsForTag(tag).filter { it.type == Log.ERROR }.map { it.msg }
    }

    /** [activity] as Android brings it back after its process died: a new one, from its saved state once parcelled. */
    fun <T : Activity> restored(activity: T): T {
        val state = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state)
        val parcel = Parcel.obtain()
        // Writing the Bundle through a real Parcel sends every Parcelable in the saved state
        // through its write and read code.
        state.writeToParcel(parcel, 0)
        // Rewinds before reading; the class loader is set so that app classes in the state can be
        // rebuilt.
        parcel.setDataPosition(0)
        val saved = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = activity.classLoader }
        parcel.recycle()
        return Robolectric.buildActivity(activity.javaClass, activity.intent).setup(saved).get()
    }

    /** Builds the activity that [from] started last, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // peek leaves the intent in the queue; the check fails with the intent that was actually
        // started.
        val intent = shadowOf(from).peekNextStartedActivity()
        check(intent?.component?.className == type.name) { "expected ${type.simpleName}, started: $intent" }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    fun returnResult(from: Activity, to: Activity) {
        check(from.isFinishing) { "${from.javaClass.simpleName} did not finish" }
        val started = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // Idling lets the receiving activity handle the result before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Saves a picture of what the activity shows under target/ (needs @GraphicsMode(NATIVE)) and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val root: View = activity.window.decorView
        // At least 1 by 1, since createBitmap rejects a zero size, which the view has before
        // layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        // Quality 100 is ignored for PNG, which is lossless; the path is relative to the working
        // directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
