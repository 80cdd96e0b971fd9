package com.lanlenia.maestro.pizzamaestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppDriver app;

    @Before
    public void start() {
        app = AppDriver.start();
    }

    private static JSONObject only(List<String> answers) {
        assertEquals(answers.toString(), 1, answers.size());
        return AppDriver.message(answers.get(0));
    }

    @Test
    public void startsWithPluginLoadedAndAnswersABridgeCall() throws Exception {
        assertSame(app.activity.getBridge(), myCustomPlugin.staticBridge);
        assertTrue(app.activity.getBridge().getPlugin("pgPlugin").getInstance() instanceof myCustomPlugin);

        JSONObject answer = only(app.call("signUpConfirmation", "{}"));
        assertTrue(answer.getBoolean("success"));
        assertTrue(answer.getJSONObject("data").getBoolean("status"));
    }

    @Test
    public void deepLinkReachesTheListenerAndAnIntentWithoutDataIsIgnored() throws Exception {
        app.call("addListener", "{eventName: 'deepLinkOpen'}");

        JSONObject event = only(app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pizzamaestro://menu/1"))));
        assertEquals("pizzamaestro://menu/1", event.getJSONObject("data").getString("url"));

        assertEquals(Collections.emptyList(), app.newIntent(new Intent(Intent.ACTION_VIEW)));
        assertTrue(AppDriver.logs("onNewIntent").contains("Intent data is null"));
    }

    @Test
    public void chosenIconIsAppliedWhenTheActivityStops() throws Exception {
        assertEquals("Icon is missing or invalid.",
                only(app.call("changeAppIcon", "{icon: ''}")).getJSONObject("error").getString("message"));
        assertTrue(only(app.call("changeAppIcon", "{icon: 'platinum'}")).getJSONObject("data").getBoolean("status"));
        assertEquals(Collections.singletonList(getClass().getPackage().getName() + ".DefaultAlias"), app.launcherEntries());

        app.stop();

        assertEquals(Collections.singletonList(getClass().getPackage().getName() + ".PlatinumAlias"), app.launcherEntries());
    }

    @Test
    public void logLineReachesTheObservabilityLoggerAndTheCallIsAnswered() throws Exception {
        assertTrue(only(app.call("dataDogLogger", "{data: 'menu opened'}")).getBoolean("success"));
        assertTrue(AppDriver.logs("ExampleShopAppAndroid").toString(),
                AppDriver.logs("ExampleShopAppAndroid").contains("[com.lanlenia.maestro.pizzamaestro] menu opened"));
    }

    @Test
    public void reviewFlowIsRequestedThenLaunched() throws Exception {
        JSONObject answer = only(app.call("requestAndShowReview", "{}"));
        assertEquals("success", answer.getJSONObject("data").getString("status"));
    }
}
