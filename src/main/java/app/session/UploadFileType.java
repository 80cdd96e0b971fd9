package app.session;

import app.util.StorageUtils;

/**
 * The kinds of file the SDK uploads, each to its own section of the verify answer's upload
 * targets (UploadFolderNames). The declaration order is the one ModularFileUploader switches on.
 */
public enum UploadFileType {
    VIDEO,
    DATA,
    ICON,
    BUNDLE,
    DEBUG_LOG;

    /** Whether a file of this name is of this kind, by the storage layout's names. */
    public boolean matches(String fileName) {
        switch (this) {
            case VIDEO:
                return StorageUtils.isVideoFile(fileName);
            case DATA:
                return StorageUtils.isDataFile(fileName);
            case ICON:
                return StorageUtils.isIconFile(fileName);
            case BUNDLE:
                return "bundle.zip".equals(fileName);
            default:
                return StorageUtils.isSdkLogFile(fileName);
        }
    }
}
