/*
 * Hands messages and tokens to MyFirebaseMessagingService directly, the way FCM would, then checks
 * the notifications it posts and the token the server holds for the stored user. A data-only
 * message must post nothing, and a notification message must post one notification on the "global"
 * channel that opens MainActivity.
 */
package com.jaltevex

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * This is a getter, so every use sets up a new service instance.
     */
    private val service get() = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * These are all the notifications posted so far, read through the shadow of the app's
     * NotificationManager.
     */
    private val notifications get() = shadowOf(ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aNotificationMessageIsShownOnTheGlobalChannelAndOpensTheApp() {
        // As FCM hands a message over: a Bundle of "gcm." keys; a data-only message shows nothing.
        service.onMessageReceived(RemoteMessage(bundleOf("from" to "123456789012", "duel" to "bob")))
        // Only the data-only message has been handled at this point.
        assertTrue(notifications.isEmpty())
        // "gcm.n.e" set to "1" marks the bundle as a notification message, and the title and body
        // come from the gcm.n keys.
        service.onMessageReceived(RemoteMessage(bundleOf("from" to "123456789012", "gcm.n.e" to "1",
            "gcm.n.title" to "Nouveau duel", "gcm.n.body" to "bob vous a défié !")))
        val n = notifications.single()
        assertEquals("global", n.channelId)
        assertEquals("Nouveau duel", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("bob vous a défié !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content intent, which runs when the notification is tapped, targets MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun aNewTokenReachesTheServerWithTheStoredUser() {
        // Stores the user with id 3, so the service has an id to send with the token.
        Host.start("chjara", 3)
        // nanoTime makes this token differ from any token an earlier test stored.
        val token = "jeton-" + System.nanoTime()
        service.onNewToken(token)
        // server.token(3) reads back what the server now holds for user 3.
        Host.waitUntil("token stored") { Host.server.token(3) == token }
    }
}
