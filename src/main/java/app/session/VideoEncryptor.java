package app.session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

/**
 * Encrypts a session video for upload: the video is encrypted with AES/CBC/PKCS5Padding into
 * video.aes (outputFile), its key and IV go to metadata.json, and both are zipped into video.zip
 * beside the video. The caller deletes the plain video and outputFile afterwards.
 */
public final class VideoEncryptor {
    public final File inputFile;
    public final File outputFile;
    public final File zipFile;
    public final Clock keySource = new Clock();

    public VideoEncryptor(File inputFile) {
        this.inputFile = inputFile;
        File folder = inputFile.getParentFile();
        this.outputFile = new File(folder, "video.aes");
        this.zipFile = new File(folder, "video.zip");
    }

    public void encrypt() throws IOException, JSONException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keySource.key, "AES"), new IvParameterSpec(keySource.iv));
        } catch (GeneralSecurityException e) {
            throw new IOException("AES is not available", e);
        }
        try (InputStream in = new FileInputStream(inputFile);
             OutputStream out = new CipherOutputStream(new FileOutputStream(outputFile), cipher)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        MetadataWriter metadata = new MetadataWriter(inputFile.getParentFile(), keySource);
        metadata.write();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            SessionBundleWriter.addFileToZip(zip, outputFile);
            SessionBundleWriter.addFileToZip(zip, metadata.metadataFile);
        } finally {
            metadata.metadataFile.delete();
        }
    }
}
