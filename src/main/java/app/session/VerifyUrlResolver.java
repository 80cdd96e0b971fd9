package app.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import kotlin.jvm.internal.Intrinsics;

import app.util.ActivityHelper;

import kotlin.text.StringsKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Resolves the verification API URL from the server region read from the manifest meta-data
 * (UXCamServerRegion), falling back to production.
 */
public final class VerifyUrlResolver {

    /**
     * The manifest region only picks one of these two templates. The region argument of
     * buildVerifyUrl fills {region}.
     */
    private static final String TEMPLATE_PRODUCTION = "https://{subDomain}.{region}.verifysession.sessionvendor.example/v4/verify";
    private static final String TEMPLATE_STAGING = "https://{subDomain}.{region}.stagingsession.example/v4/verify";

    public final Sentinel manifestReader;
    public final Map urlTemplates;

    public VerifyUrlResolver() {
        Sentinel reader = new Sentinel();
        Intrinsics.checkNotNullParameter(reader, "manifestVerificationEnvironmentReader");
        this.manifestReader = reader;
        this.urlTemplates = MapsKt.mapOf(
                TuplesKt.to("production", TEMPLATE_PRODUCTION),
                TuplesKt.to("staging", TEMPLATE_STAGING)
        );
    }

    /**
     * Builds the verification URL for the given region and sub-domain.
     *
     * @param region Region placed in the URL; "us" when blank
     * @param subDomain Sub-domain placed in the URL
     * @return Complete verification URL
     */
    public String buildVerifyUrl(String region, String subDomain) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(subDomain, "subDomain");

        String backendRegion = "";
        // Only NameNotFoundException is caught; other failures reach the caller.
        try {
            Context context = ActivityHelper.getApplicationContext();
            PackageManager packageManager;
            ApplicationInfo applicationInfo;
            if (context != null && (packageManager = context.getPackageManager()) != null) {
                // Without GET_META_DATA metaData is null and the region stays empty.
                applicationInfo = packageManager.getApplicationInfo(ActivityHelper.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } else {
                applicationInfo = null;
            }
            BaseBundle metaData = applicationInfo != null ? applicationInfo.metaData : null;
            String value = metaData != null ? metaData.getString("UXCamServerRegion") : null;
            if (value != null) {
                backendRegion = value;
            }
            // A base address in the manifest (a backend of one's own) replaces the template.
            String baseUrl = metaData != null ? metaData.getString("SessionServerBaseUrl") : null;
            if (baseUrl != null && !baseUrl.isEmpty()) {
                return baseUrl + "/v4/verify";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // region stays empty, production is used
        }

        // A value that matches no ServerRegion resolves to PRODUCTION.
        ServerRegion serverRegion = null;
        ServerRegion[] entries = ServerRegion.values();
        for (int i = 0; i < entries.length; i++) {
            if (Intrinsics.areEqual(entries[i].value, backendRegion)) {
                serverRegion = entries[i];
                break;
            }
        }
        if (serverRegion == null) {
            serverRegion = ServerRegion.PRODUCTION;
        }

        // Get URL template for the resolved region
        String urlTemplate = (String) urlTemplates.get(serverRegion.value);
        // A ServerRegion whose value has no template also falls back to the production template.
        if (urlTemplate == null) {
            urlTemplate = (String) urlTemplates.get("production");
        }
        // A blank region becomes "us". {region} is replaced before {subDomain}, so a sub-domain
        // containing "{region}" is inserted unchanged.
        Intrinsics.checkNotNull(urlTemplate);

        // Replace placeholders in the template
        return StringsKt.replace(
                StringsKt.replace(urlTemplate, "{region}", StringsKt.isBlank(region) ? "us" : String.valueOf(region), false),
                "{subDomain}", subDomain, false);
    }
}
