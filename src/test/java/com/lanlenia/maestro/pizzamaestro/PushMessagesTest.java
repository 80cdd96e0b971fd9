package com.lanlenia.maestro.pizzamaestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private static JSONObject event(List<String> answers) throws Exception {
        assertEquals(answers.toString(), 1, answers.size());
        return AppDriver.message(answers.get(0)).getJSONObject("data");
    }

    @Test
    public void pushTapAndSmsReachTheirListeners() throws Exception {
        AppDriver app = AppDriver.start();
        app.call("addListener", "{eventName: 'pushNotificationReceived_'}");
        app.call("addListener", "{eventName: 'pushNotificationActionPerformed_'}");
        app.call("addListener", "{eventName: 'newSMSreceived'}");

        JSONObject push = event(app.push("m1", Collections.singletonMap("order", "7"),
                Collections.singletonMap("title", "Ready")));
        assertEquals("m1", push.getString("id"));
        assertEquals("7", push.getJSONObject("data").getString("order"));
        assertEquals("Ready", push.getString("title"));
        assertFalse(push.has("link"));

        JSONObject dataOnly = event(app.push("m2", Collections.singletonMap("order", "8"), Collections.emptyMap()));
        assertFalse(dataOnly.has("title"));

        JSONObject tap = event(app.newIntent(new Intent().putExtra("google.message_id", "m1").putExtra("order", "7")));
        assertEquals("tap", tap.getString("actionId"));
        assertEquals("m1", tap.getJSONObject("notification").getString("id"));
        assertEquals("7", tap.getJSONObject("notification").getJSONObject("data").getString("order"));

        myCustomPlugin.onNewSMS("1234");
        assertEquals("1234", event(app.settle()).getString("value"));
    }

    @Test
    public void messageThatArrivesBeforeThePluginLoadsIsDeliveredByLoad() throws Exception {
        myCustomPlugin.staticBridge = null;
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "early");
        myCustomPlugin.sendRemoteMessage(new RemoteMessage(bundle));

        AppDriver app = AppDriver.start();

        assertEquals("early", event(app.call("addListener", "{eventName: 'pushNotificationReceived_'}")).getString("id"));
        assertEquals(null, myCustomPlugin.lastMessage);
    }
}
