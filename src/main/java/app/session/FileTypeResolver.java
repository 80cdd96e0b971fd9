/*
 * Maps an upload file name to its UploadFileType. It first asks each enum constant, in declaration
 * order, whether it matches, then applies fixed case-insensitive name rules, and throws a checked
 * Exception naming the file when nothing accepts it.
 */
package app.session;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import app.session.Strings;

public final class FileTypeResolver {
    public static UploadFileType fromFileName(String fileName) throws Exception {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        UploadFileType[] fileTypes = UploadFileType.values();
        int length = fileTypes.length;
        int i = 0;
        UploadFileType typeEnvironment;
        // The first constant whose matches accepts the name wins, and typeEnvironment stays null
        // when none does.
        while (true) {
            if (i >= length) {
                typeEnvironment = null;
                break;
            }
            UploadFileType typeEnvironment2 = fileTypes[i];
            if (typeEnvironment2.matches(fileName)) {
                typeEnvironment = typeEnvironment2;
                break;
            }
            i++;
        }
        if (typeEnvironment != null) {
            return typeEnvironment;
        }
        // The fallback rules compare a Locale.ROOT lower-cased copy, so casing is ignored whatever
        // the device locale.
        String lowerName = fileName.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
        // For example, data_1.ZIP lower-cases to data_1.zip and resolves to DATA; the data and
        // video prefixes both need the .zip ending.
        if (lowerName.startsWith("data") && lowerName.endsWith(".zip")) {
            return UploadFileType.DATA;
        }
        if (lowerName.startsWith("video") && lowerName.endsWith(".zip")) {
            return UploadFileType.VIDEO;
        }
        String lowerBundle = "bundle.zip";
        lowerBundle = lowerBundle.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerBundle, "toLowerCase(...)");
        if (Intrinsics.areEqual(lowerName, lowerBundle)) {
            return UploadFileType.BUNDLE;
        }
        String lowerLog = "UXCamDebugLog.log";
        lowerLog = lowerLog.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerLog, "toLowerCase(...)");
        if (Intrinsics.areEqual(lowerName, lowerLog))
            return UploadFileType.DEBUG_LOG;
        // Any name starting with icon is accepted whatever its extension.
        if (lowerName.startsWith("icon"))
            return UploadFileType.ICON;
        throw new Exception("Unknown UXCam File, ".concat(fileName));
    }
}
