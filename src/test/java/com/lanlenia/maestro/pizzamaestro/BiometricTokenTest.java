package com.lanlenia.maestro.pizzamaestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiometricTokenTest {
    private AppDriver app;

    @Before
    public void start() {
        app = AppDriver.start();
    }

    private JSONObject data(List<String> answers) throws Exception {
        assertEquals(answers.toString(), 1, answers.size());
        return AppDriver.message(answers.get(0)).getJSONObject("data");
    }

    private boolean tokenStored() throws Exception {
        return data(app.call("isBiometricTokenAvailable", "{}")).getBoolean("status");
    }

    @Test
    public void tokenIsSavedReadAndDeletedBehindSuccessfulPrompts() throws Exception {
        assertTrue(data(app.call("isBiometricAvailable", "{}")).getBoolean("status"));
        assertTrue(data(app.call("saveBiometricToken", "{token: 'tok'}")).getBoolean("status"));
        assertEquals(false, tokenStored());
        app.answerPrompt("success");
        assertEquals(true, tokenStored());

        assertEquals(Collections.emptyList(), app.call("getBiometricToken", "{}"));
        assertEquals("tok", data(app.answerPrompt("success")).getString("access_token"));

        data(app.call("deleteBiometricToken", "{}"));
        assertEquals(false, tokenStored());
    }

    @Test
    public void aRejectedFingerLeavesThePromptOpenAndACancelledPromptGivesNoToken() throws Exception {
        app.call("saveBiometricToken", "{token: 'tok'}");
        app.answerPrompt("error");
        assertEquals(false, tokenStored());
        app.call("saveBiometricToken", "{token: 'tok'}");
        app.answerPrompt("success");

        app.call("getBiometricToken", "{}");
        assertEquals(Collections.emptyList(), app.answerPrompt("failure"));
        assertEquals("tok", data(app.answerPrompt("success")).getString("access_token"));
        app.call("getBiometricToken", "{}");
        assertTrue(data(app.answerPrompt("error")).isNull("access_token"));
        assertEquals("Token is missing or invalid.", AppDriver.message(app.call("saveBiometricToken", "{}").get(0))
                .getJSONObject("error").getString("message"));
    }

    @Test
    public void withoutAnEnrolledFingerprintNothingIsPromptedOrStored() throws Exception {
        AppDriver.enrolFingerprint(false);
        assertEquals(false, data(app.call("isBiometricAvailable", "{}")).getBoolean("status"));
        app.call("saveBiometricToken", "{token: 'tok'}");
        assertEquals(false, tokenStored());
        assertTrue(data(app.call("getBiometricToken", "{}")).isNull("access_token"));
    }
}
