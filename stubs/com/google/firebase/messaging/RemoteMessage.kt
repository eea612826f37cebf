// Stand-in for Firebase Messaging's message: sender, data and notification body.
package com.google.firebase.messaging

class RemoteMessage(
    val from: String? = null,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val body: String?)
}
