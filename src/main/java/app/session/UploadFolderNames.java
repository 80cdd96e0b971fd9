/*
 * Maps each upload file type to its folder name; DEBUG_LOG files go under "sdklogs", not a name
 * matching the type.
 */
package app.session;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public abstract class UploadFolderNames {
    public static final Map FOLDER_NAMES = MapsKt.mapOf(TuplesKt.to(UploadFileType.DATA, "data"), TuplesKt.to(UploadFileType.VIDEO, "video"), TuplesKt.to(UploadFileType.ICON, "icon"), TuplesKt.to(UploadFileType.DEBUG_LOG, "sdklogs"), TuplesKt.to(UploadFileType.BUNDLE, "bundle"));
}
