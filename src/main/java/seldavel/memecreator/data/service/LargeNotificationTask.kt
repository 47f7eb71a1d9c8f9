/*
 * Turns a push payload into a rich notification. The background step downloads two images from the
 * template_url and example_url entries of the data map. The main-thread step then builds an Intent
 * for MemeCreatorActivity carrying a Template, a template type and a flattened caption string, and
 * posts a notification with the template as large icon and the example as big picture. The two
 * steps share only the bitmap list, whose order is fixed, and a failed download ends the task
 * without a notification.
 */
package seldavel.memecreator.data.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.creator.MemeCreatorActivity

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Random

import org.json.JSONArray

/**
 * The data map must hold name, template_url and captions, or onPostExecute throws; the vararg
 * parameters passed to execute are not read.
 */
class LargeNotificationTask(private val mContext: Context, private val data: Map<String, String>) : AsyncTask<String?, Void?, List<Bitmap>?>() {

    companion object {
        /**
         * Used both by the channel created in setupNotifyChannel and by the builder in
         * onPostExecute, so the notification lands on that channel.
         */
        const val channelId = "meme_of_week"
    }

    // Serializes captions as "text::x::y::" entries joined by ";;", the last entry without trailing separators
    private fun getCaptionInfo(caption : String) : String {
        // For [{text:A,x:1,y:2},{text:B,x:3,y:4}] the loop emits A::1::2::;; and the tail adds
        // B::3::4. At least one entry is required, because an empty array makes getJSONObject(-1)
        // throw JSONException.
        val array = JSONArray(caption)
        var rs = ""
        for (i in 0 until array.length() - 1) {
            val obj = array.getJSONObject(i)
            rs += "${obj.getString("text")}::${obj.getInt("x")}::${obj.getString("y")}::"
            rs += ";;"
        }
        val obj = array.getJSONObject(array.length() - 1)
        rs += "${obj.getString("text")}::${obj.getInt("x")}::${obj.getString("y")}"
        return rs
    }

    /**
     * Called only on API 26 and up, where channels exist. Registering an id that already exists
     * does not create a second channel, so this can run before every notification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupNotifyChannel(notificationManager: NotificationManager) {
        val adminChannelName: CharSequence = "notify_channel_meme_of_week"
        val adminChannelDescription = "notify_channel_meme_of_week_description"
        val adminChannelColor = Color.RED

        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(channelId, adminChannelName, importance)
        notificationChannel.description = adminChannelDescription
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = adminChannelColor
        notificationChannel.enableVibration(true)
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Runs off the main thread. Index 0 always holds the template and index 1 the example, and
     * onPostExecute relies on that order. Any URL, network or decoding failure returns null, so no
     * notification is shown.
     */
    override fun doInBackground(vararg params: String?): List<Bitmap>? {
        val bitmaps = ArrayList<Bitmap>()
        return try {
            var url = URL(data["template_url"])
            var connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            var inputStream = connection.inputStream
            // decodeStream yields null for data it cannot decode. The use block closes the stream
            // before the null return ends the task, and no notification is shown.
            val template = inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
            bitmaps.add(template)

            url = URL(data["example_url"])
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            inputStream = connection.inputStream
            val demoBitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
            bitmaps.add(demoBitmap)
            bitmaps
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(bitmaps: List<Bitmap>?) {
        super.onPostExecute(bitmaps)
        if (bitmaps == null) return

        // Hyphens become spaces and the first character is capitalised, so meme-of-week becomes
        // Meme of week; an empty name would throw on it[0].
        val name = data["name"]?.replace('-',' ')?.let { it.replaceFirst(it[0], it[0].toUpperCase()) }

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotifyChannel(notificationManager)
        }
        val intent = Intent(mContext, MemeCreatorActivity::class.java)
        // A missing captions entry throws IllegalStateException here, as a missing name or
        // template_url does at the !! operators below.
        val caption = data["captions"] ?: error("")
        val captionInfo = getCaptionInfo(caption)
        val template = Template()
        template.displayName = name!!
        template.imageUrl = data["template_url"]!!
        intent.putExtra("template_item", template)
        intent.putExtra("template_type", AppConfig.TEMPLATE_TYPE_MEME_OF_WEEK)
        intent.putExtra("caption", captionInfo)
        // A random request code from 0 to 59999 keeps this PendingIntent apart from earlier ones.
        // FLAG_CANCEL_CURRENT cancels a prior one only when both the code and the Intent match.
        val pendingIntent = PendingIntent.getActivity(mContext, Random().nextInt(60000), intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_app)
                .setLargeIcon(bitmaps[0])
                .setContentTitle("Meme of the week")
                .setContentText(name)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmaps[1]))
        // The fixed id 222 means each new meme-of-week notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(222, notificationBuilder.build())
        if (bitmaps.size == 1) {
            bitmaps[0].recycle()
        } else if (bitmaps.size > 1) {
            bitmaps[0].recycle()
            bitmaps[1].recycle()
        }
    }
}
