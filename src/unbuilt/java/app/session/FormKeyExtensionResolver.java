package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Map;

/**
 * Resolver for form key with file extension.
 */
public final class FormKeyExtensionResolver extends c9.m_2 implements b9.p_2 {
    @NonNull
    public static final FormKeyExtensionResolver INSTANCE;

    public FormKeyExtensionResolver() {
        super(2);
    }

    @Nullable
    @Override
    public Object invoke( Object fields,  Object target) {
        Map formFields = (Map)fields;
        File file = (File)target;
        c9.l_2.e(formFields, "formFields");
        c9.l_2.e(file, "file");
        String key = (String)formFields.get("key");
        if(key != null && !k9.g_2.G(key, '.', false, 2, (Object)null)) {
            String extension = Z8.k_2.s(file);
            if(extension.length() > 0) {
                formFields.put("key", key + "." + extension);
            }
        }

        return O8.x_2.a;
    }

    static {
        FormKeyExtensionResolver instance = new FormKeyExtensionResolver();
        INSTANCE = instance;
    }
}
