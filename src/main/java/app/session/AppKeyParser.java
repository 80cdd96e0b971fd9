package app.session;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Parses an app key in the format "region-appKey" and derives SHA-256 hex digests
 * of the whole key and of the app key part.
 */
public final class AppKeyParser {
    /**
     * When no region prefix is recognised, region keeps "us" and appKey is the whole raw key.
     */
    public String appKey = "";
    public String region = "us";
    public String fullKeyHash = "";
    public String appKeyHash = "";

    public AppKeyParser(String rawKey) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(rawKey, "appKeyWithRegion");

        // Split by "-" and use the first part as region if it matches expected format
        List parts = StringsKt.split(rawKey, new String[]{"-"}, false, 0);
        String regionCandidate = (String) CollectionsKt.firstOrNull(parts);
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        String lowerCandidate = regionCandidate != null ? regionCandidate.toLowerCase(Locale.ROOT) : "";
        String region = lowerCandidate;

        // Determine if region code is valid (2-3 chars, alphanumeric)
        if (region.length() < 2 || region.length() >= 4) {
            this.appKey = rawKey;
        } else {
            boolean allValid = true;
            for (int i = 0; i < region.length(); i++) {
                // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
                if (!Character.isLetterOrDigit(region.charAt(i))) {
                    allValid = false;
                    break;
                }
            }
            // A prefix becomes the region only if it has 2–3 characters, all letters or digits,
            // and is followed by another part. For example, "EU-abc" gives region "eu" and appKey
            // "abc". Both "abcd-x" and "eu" keep the whole key.
            if (allValid && parts.size() > 1) {
                this.region = region;
                List remaining = CollectionsKt.drop(parts, 1);
                this.appKey = CollectionsKt.joinToString(remaining, "-", "", "", -1, "...", null);
            } else {
                this.appKey = rawKey;
            }
        }

        // Generate SHA-256 hash of the full key
        Charset charset = Charsets.UTF_8;
        // fullKeyHash covers the raw key including any region, so it matches appKeyHash only when
        // no region was split off.
        byte[] keyBytes = rawKey.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
        MessageDigest fullDigest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = fullDigest.digest(keyBytes);
        Intrinsics.checkNotNull(hashBytes);
        fullKeyHash = StringsKt.take(ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", ByteToHex.INSTANCE), 10);

        // Generate SHA-256 hash of just the app key portion
        byte[] appKeyBytes = this.appKey.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(appKeyBytes, "getBytes(...)");
        MessageDigest appKeyDigest = MessageDigest.getInstance("SHA-256");
        byte[] appKeyHashBytes = appKeyDigest.digest(appKeyBytes);
        Intrinsics.checkNotNull(appKeyHashBytes);
        appKeyHash = StringsKt.take(ArraysKt.joinToString(appKeyHashBytes, "", "", "", -1, "...", ByteToHex.INSTANCE), 10);
    }
}
