package app.session;

import P8.i_2;
import P8.p_2;
import c9.l_2;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import k9.d_2;
import k9.g_2;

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
        l_2.e(rawKey, "appKeyWithRegion");

        // Split by "-" and use the first part as region if it matches expected format
        List parts = g_2.w0(rawKey, new String[]{"-"}, false, 0, 6, null);
        String regionCandidate = (String) p_2.e0(parts);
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
                List remaining = p_2.P(parts, 1);
                this.appKey = p_2.b0(remaining, "-", null, null, 0, null, null, 62, null);
            } else {
                this.appKey = rawKey;
            }
        }

        // Generate SHA-256 hash of the full key
        Charset charset = d_2.b;
        // fullKeyHash covers the raw key including any region, so it matches appKeyHash only when
        // no region was split off.
        byte[] keyBytes = rawKey.getBytes(charset);
        l_2.d(keyBytes, "getBytes(...)");
        MessageDigest fullDigest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = fullDigest.digest(keyBytes);
        l_2.b(hashBytes);
        fullKeyHash = g_2.P0(i_2.N(hashBytes, "", null, null, 0, null, ByteToHex.INSTANCE, 30, null), 10);

        // Generate SHA-256 hash of just the app key portion
        byte[] appKeyBytes = this.appKey.getBytes(charset);
        l_2.d(appKeyBytes, "getBytes(...)");
        MessageDigest appKeyDigest = MessageDigest.getInstance("SHA-256");
        byte[] appKeyHashBytes = appKeyDigest.digest(appKeyBytes);
        l_2.b(appKeyHashBytes);
        appKeyHash = g_2.P0(i_2.N(appKeyHashBytes, "", null, null, 0, null, ByteToHex.INSTANCE, 30, null), 10);
    }
}
