/*
 * Routes files to upload handlers by file kind. The constructor builds one descriptor for each of
 * the data, video, icon, debug log and bundle kinds. Each descriptor pairs a folder name with its
 * own resolver objects and the shared form-key resolver. Each descriptor is then wrapped in an
 * S3Uploader, and all of them share one HttpUploader and one key mapper. findUploadTask picks the
 * first uploader whose descriptor accepts a given file.
 */
package app.session;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileUploadRouter {
    public final Function1 extractorFactory;
    public final HttpUploader uploader;
    public final ArrayList uploadTasks;

    public FileUploadRouter(HttpUploader httpUploader) {
        Map map = UploadFolderNames.FOLDER_NAMES;
        UploadFileType dataType = UploadFileType.DATA;
        Intrinsics.checkNotNullParameter(dataType, "fileType");
        Map folderNames = UploadFolderNames.FOLDER_NAMES;
        // Folder names come from UploadFolderNames.FOLDER_NAMES, and a kind missing from that map
        // falls back to a built-in name; for example, an unmapped DATA becomes "data".
        String dataName = (String) folderNames.get(dataType);
        String dataFolder = dataName == null ? "data" : dataName;
        UploadFileType videoType = UploadFileType.VIDEO;
        Intrinsics.checkNotNullParameter(videoType, "fileType");
        String videoName = (String) folderNames.get(videoType);
        String videoFolder = videoName == null ? "video" : videoName;
        UploadFileType iconType = UploadFileType.ICON;
        Intrinsics.checkNotNullParameter(iconType, "fileType");
        String iconName = (String) folderNames.get(iconType);
        String iconFolder = iconName == null ? "icon" : iconName;
        UploadFileType debugLogType = UploadFileType.DEBUG_LOG;
        Intrinsics.checkNotNullParameter(debugLogType, "fileType");
        String debugLogName = (String) folderNames.get(debugLogType);
        String debugLogFolder = debugLogName == null ? "sdklogs" : debugLogName;
        UploadFileType bundleType = UploadFileType.BUNDLE;
        Intrinsics.checkNotNullParameter(bundleType, "fileType");
        String bundleName = (String) folderNames.get(bundleType);
        String bundleFolder = bundleName == null ? "bundle" : bundleName;
        // The array order sets the search order in findUploadTask: data is tested first and bundle
        // last.
        FileTypeDescriptor[] fileTypeDescriptorArr = new FileTypeDescriptor[5];
        FormKeyExtensionResolver formKeyResolver = FormKeyExtensionResolver.INSTANCE;
        fileTypeDescriptorArr[0] = new FileTypeDescriptor(dataType, dataFolder, MimeTypeResolver.INSTANCE, FileNameResolver.instance, formKeyResolver);
        fileTypeDescriptorArr[1] = new FileTypeDescriptor(videoType, videoFolder, MimeTypeResolver2.instance, FileKeyMapper.INSTANCE, formKeyResolver);
        fileTypeDescriptorArr[2] = new FileTypeDescriptor(iconType, iconFolder, PngMimeProvider.INSTANCE, FileNameMapper.INSTANCE, formKeyResolver);
        fileTypeDescriptorArr[3] = new FileTypeDescriptor(debugLogType, debugLogFolder, MimeTypeResolver.INSTANCE, DebugLogFileFilter.INSTANCE, formKeyResolver);
        fileTypeDescriptorArr[4] = new FileTypeDescriptor(bundleType, bundleFolder, ZipMimeTypeResolver.INSTANCE, IsBundleFile.INSTANCE, formKeyResolver);
        Iterable descriptors = CollectionsKt.listOf(fileTypeDescriptorArr);
        StringKeyMapper stringKeyMapper = StringKeyMapper.instance;
        // The uploader is checked only after all descriptors are built, but still before any
        // S3Uploader is created.
        Intrinsics.checkNotNullParameter(httpUploader, "httpUploader");
        Intrinsics.checkNotNullParameter(descriptors, "descriptors");
        Intrinsics.checkNotNullParameter(stringKeyMapper, "extractorFactory");
        this.uploader = httpUploader;
        this.extractorFactory = stringKeyMapper;
        // The list is pre-sized to the descriptor count, five here, and the uploaders are created
        // in the same order as the descriptors.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(descriptors, 10));
        for (FileTypeDescriptor descriptor : (Iterable<FileTypeDescriptor>) descriptors) {
            arrayList.add(new S3Uploader(descriptor, this.extractorFactory, this.uploader));
        }
        this.uploadTasks = arrayList;
    }

    /**
     * Scans the uploaders in list order and returns the first one whose descriptor's canHandle
     * returns true for the file, or null when none accepts it. When two kinds both accept a file,
     * the earlier kind wins.
     */
    public final S3Uploader findUploadTask(File file) {
        Object found;
        Intrinsics.checkNotNullParameter(file, "file");
        Iterator it = this.uploadTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            S3Uploader s3Uploader = (S3Uploader) found;
            s3Uploader.getClass();
            Intrinsics.checkNotNullParameter(file, "file");
            // canHandle is invoked as a one-argument function, and its boxed Boolean result is
            // unboxed to decide the match.
            if (((Boolean) s3Uploader.descriptor.canHandle.invoke(file)).booleanValue()) {
                break;
            }
        }
        return (S3Uploader) found;
    }
}
