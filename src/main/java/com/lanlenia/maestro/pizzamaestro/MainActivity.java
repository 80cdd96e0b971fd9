/*
 * Capacitor bridge activity that registers myCustomPlugin and then sets up several SDK objects and
 * a global tracer in onCreate. It forwards deep links from new intents first to Adjust, then to
 * the plugin. It reapplies the stored launcher icon each time it stops and asks for notification
 * permission on API 33 and above.
 */
package com.lanlenia.maestro.pizzamaestro;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustDeeplink;
import androidx.core.app.ActivityCompat;
import com.getcapacitor.BridgeActivity;

import io.opentracing.util.GlobalTracer;

public class MainActivity extends BridgeActivity {

    static q1.a_2 logger;
    /**
     * Request code sent with the notification permission request so that its result can be
     * matched.
     */
    final int permissionRequestCode = 140;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that the bridge built there includes the plugin.
        registerPlugin(myCustomPlugin.class);
        super.onCreate(savedInstanceState);

        R0.c_2 config = new R0.c_2.a_2("YOUR_CLIENT_TOKEN", "Prod", "ExampleShopApp")
                .b(K0.c_2.EU1)
                .a();

        K0.b_2.d(this, config, A1.a_2.GRANTED);


        q1.c_2 configS = new q1.c_2.a_2()
                .a();
        q1.b_2.a(configS);

        logger = new q1.a_2.a_3()
                .f(true)
                .h("com.lanlenia.maestro.pizzamaestro")
                .d(true)
                .g(100f)
                .e("ExampleShopAppAndroid")
                .a();

        K0.b_2.f();

        C1.c_2 configT = new C1.c_2.a_2()
                .a();
        C1.b_2.a(configT);

        C1.a_2 tracer = new C1.a_2.b_2()
                .a();
        // registerIfAbsent leaves an already registered tracer in place, so a recreated activity
        // does not replace it.
        GlobalTracer.registerIfAbsent(tracer);

        // Check and request notification permission for Android 13+
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2  &&
               !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            requestNotificationPermission();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            Log.d("onNewIntent", "Intent is null");
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            Log.d("onNewIntent", "Intent data is null");
            return;
        }

        try {
            Log.d("onNewIntent", "Received deep link data: " + data.toString());

            // Handle Adjust deep link
            AdjustDeeplink deeplink = new AdjustDeeplink(data);
            // Adjust sees the link before the plugin; an exception from either call is logged and
            // swallowed.
            Adjust.processDeeplink(deeplink, getApplicationContext());

            // Pass the dynamic link to the plugin
            myCustomPlugin.handleDynamicLink(data.toString());

        } catch (Exception e) {
            Log.d("onNewIntent", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIconManager iconManager = new AppIconManager(this);
        // currentIcon is static, so a value set through any AppIconManager is read here. When none
        // was set, the null name fails the alias lookup and setIcon only logs.
        iconManager.setIcon(iconManager.getCurrentIcon());
    }

    public void requestNotificationPermission() {
        try {
            // Repeats the version check because this public method can be called directly on older
            // devices.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        permissionRequestCode);
            }
        } catch (Exception e) {
            // Failures of the permission request are ignored
        }
    }
}
