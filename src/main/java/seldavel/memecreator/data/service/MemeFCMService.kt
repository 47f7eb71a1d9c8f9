/*
 * Handles incoming Firebase Cloud Messaging messages and routes them by sender topic. The new_meme
 * topics produce a plain text notification that opens MainActivity, posted on a channel this class
 * registers. The meme_of_week topics hand the data map to LargeNotificationTask, which downloads
 * images and posts its own notification. Messages from any other sender are only logged.
 */
package seldavel.memecreator.data.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import seldavel.memecreator.R
import seldavel.memecreator.ui.main.MainActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

class MemeFCMService : FirebaseMessagingService() {

    /**
     * Not set on the meme_of_week path, which gets its own manager inside LargeNotificationTask.
     */
    private lateinit var notificationManager: NotificationManager

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setupNotifyChannel() {
        val adminChannelName: CharSequence = "notify_channel_name"
        val adminChannelDescription = "notify_channel_description"
        val adminChannelColor = Color.RED

        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, importance)
        notificationChannel.description = adminChannelDescription
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = adminChannelColor
        notificationChannel.enableVibration(true)
        notificationManager.createNotificationChannel(notificationChannel)
    }

    private fun showMemeOfWeekNotify(data: Map<String, String>) {
        // Returns at once. The downloads and the notification happen later, in the task's
        // background and post-execute steps.
        LargeNotificationTask(this, data).execute()
    }

    private fun showNewMemeNotify(data: Map<String, String>) {
        // Must be assigned before setupNotifyChannel runs, because that method reads this
        // lateinit field.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotifyChannel()
        }

        val intent = Intent(this, MainActivity::class.java)
        // Random request codes from 0 to 59999 keep this PendingIntent apart from earlier ones.
        // Tapping the notification opens MainActivity with no extras.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt(60000), intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(data["title"])
                .setContentText(data["message"])
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
        // The fixed id 1111 replaces the previous new-meme notification. It differs from the 222
        // used for meme of the week, so one notification of each kind can be shown at once.
        notificationManager.notify(1111, notificationBuilder.build())
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        Log.d("meme.fcm", "msg ${msg.from}")
        Log.d("meme.fcm", "msg ${msg.data}")
        when {
            // Topic names are compared case-insensitively. A null sender becomes the string null
            // and matches neither branch, so the message is dropped.
            msg.from.toString().equals("/topics/new_meme", true)
                    || msg.from.toString().equals("/topics/new_meme_test", true) -> {
                showNewMemeNotify(msg.data)
            }
            msg.from.toString().equals("/topics/meme_of_week", true)
                    || msg.from.toString().equals("/topics/meme_of_week_test", true) -> {
                showMemeOfWeekNotify(msg.data)
            }
        }
    }

    companion object {
        /**
         * Channel id for new-meme notifications. It is separate from
         * LargeNotificationTask.channelId, so the two kinds of notification get separate user
         * settings.
         */
        var ADMIN_CHANNEL_ID = "123456"
    }

}
