package com.lanlenia.maestro.pizzamaestro;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and hands each one to the plugin, which passes it on to the web layer
 * (or keeps it until the plugin loads).
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        myCustomPlugin.sendRemoteMessage(message);
    }
}
