/*
 * Turns books in several formats into a plain-text cache file in StorageHelper.dataPath, named by
 * StorageHelper.cacheKey. Each convert method deletes the old cache, writes a new one through a
 * MainActivity converter or a direct read, and returns the cache's length in bytes, or 0 if no
 * file was made. EPUB work uses the single StorageHelper.extractPath folder, and DOCX work uses a
 * single content.xml file, both shared by every call. The charset helpers detect a text file's
 * encoding and re-encode it to UTF-8 before caching.
 */
package app.reader;

import com.talvaro.dr4bworldwide.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.mozilla.universalchardet.UniversalDetector;

public class PathHelper {
    /**
     * cachePath and tempPath share the same key and differ only in .txt or .tmp, so one source
     * path always maps to the same pair of files.
     */
    public static String cachePath(String filePath) {
        String tempPath = StorageHelper.dataPath + StorageHelper.cacheKey(filePath) + ".txt";

        return tempPath;
    }

    public static String tempPath(String filePath) {
        String tempPath = StorageHelper.dataPath + StorageHelper.cacheKey(filePath) + ".tmp";

        return tempPath;
    }

    public static void deleteCache(String filePath) {
        File cache = new File(PathHelper.cachePath(filePath));

        if (cache.exists()) cache.delete();
    }

    /**
     * Deleting the cache first means any file found afterwards came from this conversion. A
     * converter that writes an empty file also gives 0.
     */
    public static long convertChm(String filePath) {
        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        MainActivity.convertChm2Text(filePath, txtPath);

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    public static long convertDoc(String filePath) {
        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        MainActivity.convertDoc2Text(filePath, txtPath);

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    public static long convertDocx(String filePath) {
        // try convert with regex and direct XML parsing
        String txtPath = cachePath(filePath);

        deleteCache(filePath);
        extractDocxText(filePath, txtPath);

        File txt;

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    public static long convertEpub(String filePath) {
        // The folder is emptied first so files from an earlier EPUB don't mix into this one.
        FileHelper.clearDataDirectory(StorageHelper.extractPath);
        File destDir = new File(StorageHelper.extractPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // If unzip fails, this returns before the cache is deleted, so an older cache stays in
        // place.
        if (!FileHelper.unzip(StorageHelper.extractPath, filePath)) {
            return 0;
        }

        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        // The converter reads the unzipped folder, not the .epub file.
        MainActivity.convertEpub2Text(StorageHelper.extractPath, txtPath);

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    public static long convertText(String filePath) {
        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        try {
            // readFileToString without a charset decodes with the platform default. The cache was
            // just deleted, so the append starts a fresh file.
            StorageHelper.appendLine(txtPath, StorageHelper.normalizeText(FileUtils.readFileToString(new File(filePath))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    public static long convertPdf(String filePath) {
        String txtPath = cachePath(filePath);
        PDDocument document;
        int pagesCount;

        deleteCache(filePath);

        // If loading fails, this returns 0 after the cache has already been deleted.
        try {
            document = PDDocument.load(new File(filePath));
            pagesCount = document.getNumberOfPages();
        } catch (IOException e1) {
            e1.printStackTrace();
            return 0;
        }

        try {
            // use the stripper to read the text from the document
            PDFTextStripper stripper = new PDFTextStripper();

            String text;

            // Pages count from 1, so each pass reads page i+1 alone. A failing pass is logged and
            // the loop moves on.
            for (int i=0; i < pagesCount; i++) {
                try {
                    stripper.setStartPage(i+1);
                    stripper.setEndPage(i+1);
                    text = stripper.getText(document);
                    if (text != null) {
                        // strip out the newlines and carriage returns
                        String processedText = text.replaceAll("\\n", " ");
                        processedText = processedText.replaceAll("\\r", "");

                        // append the processed text to the output file
                        StorageHelper.appendLine(txtPath, processedText);
                        StorageHelper.appendLine(txtPath, "-----");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        File txt;

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    /**
     * Copies the file as it is, with no normalizeText and no charset detection, decoding with the
     * platform default.
     */
    public static long convertRaw(String filePath) {
        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        try {
            StorageHelper.appendLine(txtPath, FileUtils.readFileToString(new File(filePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }

    /**
     * Copies the text in 16K-character chunks, decoding with fromCharset and encoding with
     * toCharset, and overwrites dst. If the charset name is not supported, InputStreamReader
     * throws UnsupportedEncodingException. The nested finally closes the writer even when closing
     * the reader throws.
     */
    public static void transcode(File src, String fromCharset, File dst, String toCharset) throws IOException {
        BufferedReader r = null;
        BufferedWriter w = null;
        try {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(src), fromCharset));
            w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dst), toCharset));

            char[] cbuf = new char[1024*16];
            for (;;) {
                int read = r.read(cbuf);
                if (read == -1)
                    break;
                w.write(cbuf, 0, read);
            }
        } finally {
            try {
                if (r != null)
                    r.close();
            } finally {
                if (w != null)
                    w.close();
            }
        }
    }

    /**
     * Feeds the file to UniversalDetector in 4096-byte chunks until the end of the file or until
     * the detector is done. It returns null when no charset is found or when reading fails.
     */
    public static String detectCharset(String filePath) {
        // Detect the encoding of the file sample
        // Feed the file into UniversalDetector
        byte[] buf = new byte[4096];

        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            UniversalDetector detector = new UniversalDetector(null);
            int lengthRead;
            while ((lengthRead = inputStream.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, lengthRead);
            }
            detector.dataEnd();
            String result = detector.getDetectedCharset();
            detector.reset();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long convertWithCharset(String filePath) {
        String fromCharset = detectCharset(filePath);
        File src = null;
        String tempPath;

        // A null result or "UTF-8" skips transcoding. If transcoding fails, src stays null and the
        // original file is read.
        if (fromCharset != null && !(fromCharset.equals("UTF-8"))) {
            tempPath = tempPath(filePath);

            try {
                transcode(new File(filePath), fromCharset, new File(tempPath), "UTF-8");
                src = new File(tempPath);
            } catch (Exception e) {
                e.printStackTrace();
                // so, no dance? let's use what we got, then
            }
        }

        String txtPath = cachePath(filePath);
        File txt;

        deleteCache(filePath);

        try {
            // readFileToString decodes with the platform default, which Android fixes as UTF-8,
            // matching the transcoded .tmp file.
            StorageHelper.appendLine(txtPath, FileUtils.readFileToString(src != null ? src : new File(filePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt = new File(txtPath);

        if (txt.exists()) {
            return txt.length();
        } else {
            return 0;
        }
    }


    /**
     * Finds word/document.xml in the DOCX zip and copies it to content.xml. It turns closing
     * paragraph and run tags into newlines and every other tag into a space, then normalizes the
     * text and appends it. For example, "<w:p><w:r><w:t>Hi</w:t></w:r></w:p>" becomes three
     * spaces, "Hi ", and two newlines.
     */
    public static void extractDocxText(String sourceDocx, String destTxt) {
        String docxContent = StorageHelper.dataPath + "content.xml";
        byte[] buffer = new byte[1024];
        FileOutputStream outputStream = null;
        ZipInputStream zipStream = null;
        ZipEntry zipEntry;
        int count;

        try {
            zipStream = new ZipInputStream(new FileInputStream(sourceDocx));
            zipEntry = zipStream.getNextEntry();

            while (zipEntry != null) {
                if (zipEntry.getName().equals("word/document.xml")) {
                    outputStream = new FileOutputStream(new File(docxContent));

                    while ((count = zipStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }

                    outputStream.close();

                    StorageHelper.appendLine(destTxt, StorageHelper.normalizeText(FileUtils.readFileToString(new File(docxContent)).replaceAll("\\</w:p\\>", "\n").replaceAll("\\</w:r\\>", "\n").replaceAll("\\<.*?\\>", " ")));
                    new File(docxContent).delete();

                    // Only the first matching entry is used. If none matches, destTxt is not
                    // written and convertDocx returns 0.
                    break;
                } else {
                    zipEntry = zipStream.getNextEntry();
                }
            }

            zipStream.closeEntry();
            zipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            IOUtils.closeQuietly(zipStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
