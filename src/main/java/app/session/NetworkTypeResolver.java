/*
 * Reports the connection type, checking Wi-Fi first, so a device with both Wi-Fi and mobile
 * reports WIFI; NONE when neither.
 */
package app.session;

import android.content.Context;
import kotlin.jvm.internal.Intrinsics;
import util.NetworkUtils;

public final class NetworkTypeResolver {
    public final NetworkType getNetworkType(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (NetworkUtils.isWifiConnected(context)) {
            return NetworkType.WIFI;
        }
        return NetworkUtils.isMobileConnected(context) ? NetworkType.MOBILE : NetworkType.NONE;
    }
}
