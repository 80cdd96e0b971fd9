/*
 * Kotlin two-argument function taking a mutable form-field map and a File. When the map's "key"
 * entry has no dot, it appends the file's extension to that entry, changing the map in place, and
 * returns Unit.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Map;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Resolver for form key with file extension.
 */
public final class FormKeyExtensionResolver extends Lambda implements Function2 {
    /**
     * Shared singleton, created in the static block.
     */
    @NonNull
    public static final FormKeyExtensionResolver INSTANCE;

    public FormKeyExtensionResolver() {
        super(2);
    }

    @Nullable
    @Override
    public Object invoke( Object fields,  Object target) {
        // Arguments arrive untyped; anything other than a Map and a File fails with a
        // ClassCastException.
        Map formFields = (Map)fields;
        File file = (File)target;
        Intrinsics.checkNotNullParameter(formFields, "formFields");
        Intrinsics.checkNotNullParameter(file, "file");
        String key = (String)formFields.get("key");
        // A missing key, or a key already containing any dot, is left alone. Example: key "upload"
        // with file clip.mp4 becomes "upload.mp4", while "a.b" stays unchanged.
        if(key != null && !StringsKt.contains(key, '.', false)) {
            String extension = FilesKt.getExtension(file);
            // A file with no extension yields an empty string, so no trailing dot is appended.
            if(extension.length() > 0) {
                formFields.put("key", key + "." + extension);
            }
        }

        return Unit.INSTANCE;
    }

    static {
        FormKeyExtensionResolver instance = new FormKeyExtensionResolver();
        INSTANCE = instance;
    }
}
