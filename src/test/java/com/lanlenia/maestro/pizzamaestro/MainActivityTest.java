package com.lanlenia.maestro.pizzamaestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithPluginLoadedAndAnswersABridgeCall() {
        AppDriver app = AppDriver.start();

        assertSame(app.activity.getBridge(), myCustomPlugin.staticBridge);
        assertTrue(app.activity.getBridge().getPlugin("pgPlugin").getInstance() instanceof myCustomPlugin);

        List<String> answers = app.call("signUpConfirmation", "{}");
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"success\":true"));
        assertTrue(answers.get(0), answers.get(0).contains("\"data\":{\"status\":true}"));
    }
}
