// Stand-in for Firebase Messaging (a push server, not rebuilt here): the host delivers a message
// by calling the service's onMessageReceived, and the subscribed topics are kept.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val topics = LinkedHashSet<String>()

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RemoteMessage(val from: String?, val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(msg: RemoteMessage) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
