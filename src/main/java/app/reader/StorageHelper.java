package app.reader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's folders under external storage, each ending in "/", and the text helpers that the
 * converters share.
 */
public class StorageHelper {
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader/";
    /** Documents copied from content:// URIs */
    public static final String storagePath = rootPath + "storage/";
    /** Cached texts, list.txt and bookmarks.txt */
    public static final String dataPath = rootPath + "data/";
    /** The unzipped EPUB */
    public static final String extractPath = rootPath + "extract/";
    /** The .doc converter's folder */
    public static final String antiwordDir = rootPath + "antiword/";

    /**
     * Makes the folders. Returns false when one of them could not be made.
     */
    public static boolean ensureFolder(Context context) {
        boolean ok = true;
        for (String path : new String[] {storagePath, dataPath, extractPath, antiwordDir}) {
            File folder = new File(path);
            ok &= folder.isDirectory() || folder.mkdirs();
        }
        return ok;
    }

    /**
     * The key of a source file's cache: its file name, so paths that share a file name share a
     * key.
     */
    public static String cacheKey(String path) {
        return getFileName(path);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Appends text and a line end in UTF-8, creating the file. Empty text makes no file, so an
     * empty conversion leaves a size of 0; in a file that has lines, its line end still keeps the
     * records in step. A failure is only logged.
     */
    public static void appendLine(String path, String text) {
        if ("".equals(text) && !new File(path).exists()) return;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8")) {
            writer.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns marked-up text into the plain text that is read aloud: line ends become "\n", tags are
     * dropped (block ends and br become line breaks, head, script and style go with their
     * content), common entities are decoded, and blank lines and leading white space removed.
     */
    public static String normalizeText(String text) {
        text = text.replaceAll("\\r\\n?", "\n")
                .replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|li|tr|h[1-6]|title|blockquote)\\s*>", "\n")
                .replaceAll("<[^>]*>", "")
                .replaceAll("[ \\t]*\\n\\s*", "\n")
                .replaceFirst("^\\s+", "");
        StringBuilder plain = new StringBuilder();
        Matcher entity = Pattern.compile(
                "&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(text);
        while (entity.find()) {
            String name = entity.group(1);
            int c = name.equals("amp") ? '&' : name.equals("lt") ? '<' : name.equals("gt") ? '>'
                    : name.equals("quot") ? '"' : name.equals("apos") ? '\'' : name.equals("nbsp") ? ' '
                    : name.charAt(1) == 'x' || name.charAt(1) == 'X' ? Integer.parseInt(name.substring(2), 16)
                    : Integer.parseInt(name.substring(1));
            entity.appendReplacement(plain, Matcher.quoteReplacement(new String(Character.toChars(c))));
        }
        entity.appendTail(plain);
        return plain.toString();
    }
}
