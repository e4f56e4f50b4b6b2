package com.jaltevex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaltevex.classe.MySingleton
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives FCM messages, displays notification payloads, and reports refreshed registration tokens
 * to the app server.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {


    private val TAG = "firebaseMessagingService"

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            // A notification is shown only when both title and body are non-null. Data-only
            // messages are just logged.
            val title = it.title
            val body = it.body

            // display simple notification
            if (title!= null && body!= null) sendNotification(body, title)
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token)
    }


    /**
     * Displays a notification that opens [MainActivity] when tapped.
     */
    private fun sendNotification(messageBody: String, title: String) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses an existing MainActivity and closes the activities above it.
        // FLAG_ONE_SHOT lets the pending intent fire once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT)

        val site  = "global"
        // The channel id and its user-visible name are the same string, "global".
        val channelId = site
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_app)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every notification. Creating a channel whose id already exists keeps
            // the existing one, so repeating it is harmless.
            val channel = NotificationChannel(channelId, site, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        val notificationId = 0
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Sends the FCM registration token of the current user to the app server.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        // récupération des préférences utilisateurs
        val sharedPref : SharedPreferences = baseContext.getSharedPreferences(
            "default", Context.MODE_PRIVATE
        )

        // Exceptions thrown while building or queueing the request are logged and dropped. Network
        // failures reach the ErrorListener instead.
        try{
            // The server's response body is ignored. Only errors are logged.
            val updateToken = object : StringRequest(
                Method.POST, "https://app.example/updateToken.php", Response.Listener<String> { _ ->

                },
                // Handle error
                Response.ErrorListener { error ->
                    Log.e(TAG, "${error.localizedMessage}")

                }) {
                // Volley calls this when it builds the request body, so id_user is read from the
                // preferences at that moment. It is sent as "0" when no user is stored.
                override fun getParams(): MutableMap<String, String> {

                    //adding parameters to the request
                    val params: MutableMap<String, String> = java.util.HashMap()
                    // ajout de l'id de l'utilisateur courant recuperé dans les préférences
                    params["id_user"] = sharedPref.getInt("id_user",0).toString()
                    params["token"] = token

                    return params
                }
            }

            // The request goes onto the shared queue through applicationContext, so the queue does
            // not hold a reference to this service.
            MySingleton.getInstance(applicationContext).addToRequestQueue(updateToken)
        }
        catch (e: Exception){
            Log.e(TAG, "error getting categories")
        }

        Log.d(TAG, "sendRegistrationTokenToServer")
    }
}
