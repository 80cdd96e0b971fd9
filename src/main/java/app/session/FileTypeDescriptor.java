/*
 * Immutable bundle tying an upload file type to a JSON key and three Kotlin function objects, two
 * taking one argument and one taking two. All five parts are required at construction. Equality
 * and hashing cover every part, so two descriptors match only when their function objects also
 * compare equal.
 */
package app.session;

import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Describes how a file type should be processed.
 * 
 */
public final class FileTypeDescriptor {
    public final UploadFileType fileType;
    public final String jsonKey;
    public final Function1 contentTypeProvider;
    public final Function1 canHandle;
    public final Function2 prepareFormFields;

    public FileTypeDescriptor(
            UploadFileType fileType,
            String jsonKey,
            Function1 contentTypeProvider,
            Function1 canHandle,
            Function2 prepareFormFields) {
        Objects.requireNonNull(fileType, "fileType");
        Objects.requireNonNull(jsonKey, "jsonKey");
        Objects.requireNonNull(contentTypeProvider, "contentTypeProvider");
        Objects.requireNonNull(canHandle, "canHandle");
        Objects.requireNonNull(prepareFormFields, "prepareFormFields");
        this.fileType = fileType;
        this.jsonKey = jsonKey;
        this.contentTypeProvider = contentTypeProvider;
        this.canHandle = canHandle;
        this.prepareFormFields = prepareFormFields;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileTypeDescriptor)) {
            return false;
        }
        FileTypeDescriptor other = (FileTypeDescriptor) o;
        // The file type is compared by reference, so equal descriptors must share the same
        // UploadFileType instance.
        if (fileType != other.fileType) {
            return false;
        }
        if (!Objects.equals(jsonKey, other.jsonKey)) {
            return false;
        }
        // Function objects are compared through their own equals, so unless their classes override
        // it, separately built functions with the same behaviour count as different.
        if (!Objects.equals(contentTypeProvider, other.contentTypeProvider)) {
            return false;
        }
        if (!Objects.equals(canHandle, other.canHandle)) {
            return false;
        }
        if (!Objects.equals(prepareFormFields, other.prepareFormFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds fileType, jsonKey and the three functions in declaration order,
        // multiplying by 31 between steps, matching the field order that equals uses.
        int result = HashCombiner.combineHash(fileType.hashCode() * 31, 31, jsonKey);
        result = (contentTypeProvider.hashCode() + result) * 31;
        result = (canHandle.hashCode() + result) * 31;
        return prepareFormFields.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "FileTypeDescriptor(fileType=" + fileType + ", jsonKey=" + jsonKey + ", contentTypeProvider=" + contentTypeProvider
                + ", canHandle=" + canHandle + ", prepareFormFields=" + prepareFormFields + ")";
    }
}
