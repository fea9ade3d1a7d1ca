/*
 * Copies the assets at the bundled root into a folder, extracts zip archives under a target path,
 * and deletes a data folder. Failures are printed and logged, and unzip and clearDataDirectory
 * return false. unzip builds output paths by plain string concatenation, so targetLocation should
 * end with a separator. Each entry is checked with isInsideTarget before anything is written.
 */
package app.reader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Thư mục assets đóng gói sẽ được copy ra external storage
 */
public class FileHelper {

    /**
     * Copy toan bo file o goc asset vao thu muc dir
     */
    public static void copyAssets(Context c, String dir) {
        AssetManager assetManager = c.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag", "Failed to get asset file list.", e);
        }

        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                // A file of the same name already in dir is overwritten by FileOutputStream.
                File outFile = new File(dir, filename);
                out = new FileOutputStream(outFile);
                copyStream(in, out);
                // Streams are set to null after closing, so the catch's closeQuietly calls close
                // only what is still open. A failed asset is logged and the loop moves on to the
                // next one.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch(IOException e) {
                e.printStackTrace();
                Log.e("tag", "Failed to copy asset file: " + filename, e);
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Ghi stream xuong o cung
     * @throws IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; closing
        // stays with the caller.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Giai nen file zip
     * @param targetLocation vi tri dich
     * @param zipFileString duong dan den file nen
     */
    public static boolean unzip(String targetLocation, String zipFileString) {
        ZipInputStream zis = null;
        // Declared outside the try so the catch can close whichever stream is still open.
        FileOutputStream out = null;
        try
        {
            FileInputStream fis = new FileInputStream(zipFileString);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze = null;

            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null)
            {
                String currentFile = ze.getName();

                Log.d("DR4B", "Zip Entry: " + currentFile);

                // An entry whose resolved path leaves the target, such as "../x", is skipped. The
                // rest of the archive is still extracted.
                if (!isInsideTarget(targetLocation, targetLocation + currentFile)) {
                    Log.w("DR4B", "Skipping zip entry outside target: " + currentFile);
                    zis.closeEntry();
                    continue;
                }

                // getFullPath keeps the trailing separator. For example, "/sd/data/" plus
                // "a/b.txt" gives "/sd/data/a/".
                File outParent = new File(FilenameUtils.getFullPath(targetLocation + currentFile));

                Log.d("DR4B", "Entry Folder: " + FilenameUtils.getFullPath(targetLocation + currentFile));

                // A directory entry only creates folders and writes no file.
                if (ze.isDirectory()) {
                    File unzipFile = new File(targetLocation + currentFile);
                    unzipFile.mkdirs();
                    continue;
                }


                // Tao thu muc cha
                outParent.mkdirs();

                // Any existing file at this path is overwritten. out is closed before the next
                // entry, so only the current stream can be open when the catch runs.
                out = new FileOutputStream(targetLocation + currentFile);
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();

                zis.closeEntry();
            }

            zis.close();

            // true is reached only after every entry has been read. Any IOException, including one
            // from getCanonicalPath, returns false and leaves any files written so far on disk.
            return true;

        } catch(IOException e) {
            e.printStackTrace();
            IOUtils.closeQuietly(zis);
            IOUtils.closeQuietly(out);
        }

        return false;
    }

    /**
     * Kiem tra duong dan giai nen nam trong thu muc dich
     */
    private static boolean isInsideTarget(String targetLocation, String path) throws IOException {
        // The base is the directory part of targetLocation: "/sd/data/" stays as it is, while
        // "/sd/data" becomes "/sd/". Canonical paths resolve ".." and symbolic links before the
        // comparison.
        String base = new File(FilenameUtils.getFullPath(targetLocation)).getCanonicalPath();
        String dest = new File(path).getCanonicalPath();
        // The separator is appended so that a sibling such as "/sd/data2" does not pass a prefix
        // check against "/sd/data".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return dest.equals(base) || dest.startsWith(prefix);
    }

    /**
     * Dọn dẹp thư mục data
     */
    public static boolean clearDataDirectory(String targetLocation) {
        try {
            // Removes the folder and everything in it. Any exception is printed and turned into
            // false.
            FileUtils.deleteDirectory(new File(targetLocation));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
