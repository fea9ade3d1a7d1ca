/*
 * Robolectric tests that turn documents into readable text. Each format is opened through
 * MainActivity and its text checked in the text view. PDF, EPUB and charset conversions are
 * checked through the UTF-8 copy that cached reads back, and bad input is checked through the
 * error toast. Every test starts from Host.fresh and the show-text preference. Results are read
 * only after the main looper has run.
 */
package com.talvaro.dr4bworldwide;

import static com.talvaro.dr4bworldwide.Host.*;
import static org.junit.Assert.*;

import app.reader.PathHelper;
import app.reader.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtractionTest {
    private MainActivity activity;

    /**
     * The order matters: the folders and static state are reset and the show-text preference is
     * committed before launch, so the new activity starts with both.
     */
    @Before
    public void setUp() throws Exception {
        fresh();
        setShowText();
        activity = launch();
    }

    /**
     * Opens the file and then idles the main looper so the posted extraction result reaches the
     * screen. It returns null whenever viewMode is not 1, and the error cases use that null to
     * assert that nothing was shown.
     */
    private static String shown(MainActivity activity, File file) {
        activity.openFile(file.getPath());
        idle();
        return MainActivity.viewMode == 1 ? MainActivity.textView.getText().toString() : null;
    }

    private static String cached(File file) throws IOException {
        // Reads the text at the path PathHelper.cachePath maps the source to, decoded as UTF-8. It
        // throws IOException when no conversion has written that file.
        return FileUtils.readFileToString(new File(PathHelper.cachePath(file.getPath())), StandardCharsets.UTF_8);
    }

    /**
     * Builds a real PDF with PDFBox, one page per argument, each drawn once in 12 pt Helvetica at
     * (72, 700). Every call writes the same docs/book.pdf, so a later call replaces the earlier
     * file.
     */
    private static File pdf(String... pages) throws IOException {
        File file = new File(StorageHelper.rootPath + "docs/book.pdf");
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** each type opens as its text; an unsupported or empty file gives the error and the list. */
    @Test
    public void eachTypeOpensAsItsText() throws Exception {
        // Text formats gain one trailing newline, and each PDF or EPUB page is followed by a
        // "-----" line. For example, the single page "Page one." is shown as "Page one.\n-----\n".
        assertEquals("Plain text.\n", shown(activity, write("a.txt", "Plain text.")));
        assertTrue(shown(activity, fixture("sample.doc")).contains("It has two sentences."));
        assertEquals("Docx text.\n", shown(activity, fixture("sample.docx")));
        assertEquals("Page one.\n-----\n", shown(activity, pdf("Page one.")));
        assertEquals("Chapter one\nIt begins.\n-----\nThe end.\n-----\n", shown(activity, fixture("sample.epub")));
        assertEquals("Title\nWeb & text.\n", shown(activity, write("a.html",
                "<html><head><title>x</title></head><body><h1>Title</h1><p>Web &amp; text.</p></body></html>")));
        assertEquals("Rich text.\n", shown(activity, write("a.rtf", "Rich text.")));
        assertEquals("Help page one. It explains things.\nHelp page two.\n",
                shown(activity, fixture("sample.chm")));
        // An empty or unknown-extension file shows nothing and leaves the extraction error toast.
        // An empty .doc leaves viewMode at 0.
        assertNull(shown(activity, write("empty.txt", "")));
        assertEquals(string(R.string.notification_extracting_content_error), toast());
        assertNull(shown(activity, write("a.xyz", "Unknown.")));
        assertEquals(string(R.string.notification_extracting_content_error), toast());
        assertNull(shown(activity, write("empty.doc", "")));
        assertEquals(0, MainActivity.viewMode);
    }

    /** Each PDF page is read once, in order, followed by a "-----" line. */
    @Test
    public void pdfPagesOnceEach() throws Exception {
        File file = pdf("Page one.", "Page two.", "Page three.");
        // A nonzero result counts as success. In the cached text each page's line keeps a space
        // before its newline, unlike the text shown in the first test.
        assertNotEquals(0, PathHelper.convertPdf(file.getPath()));
        assertEquals("Page one. \n-----\nPage two. \n-----\nPage three. \n-----\n", cached(file));
    }

    /** Charsets: a detected one is transcoded to UTF-8; UTF-8 is read as it is. */
    @Test
    public void charsetDetectedAndTranscoded() throws Exception {
        // The sentence is repeated ten times, giving charset detection a longer sample of
        // Shift_JIS bytes.
        String japanese = "これは日本語の文章です。今日は良い天気ですね。".repeat(10);
        File sjis = new File(StorageHelper.rootPath + "docs/ja.txt");
        FileUtils.writeStringToFile(sjis, japanese, Charset.forName("Shift_JIS"));
        assertEquals("SHIFT_JIS", PathHelper.detectCharset(sjis.getPath()));
        PathHelper.convertWithCharset(sjis.getPath());
        assertEquals(japanese + "\n", cached(sjis));
        File utf8 = write("vi.txt", "Xin chào thế giới.");
        assertEquals("UTF-8", PathHelper.detectCharset(utf8.getPath()));
        PathHelper.convertWithCharset(utf8.getPath());
        assertEquals("Xin chào thế giới.\n", cached(utf8));
        // Converting a UTF-8 file leaves no temp file behind. A path that does not exist makes
        // detection return null rather than throw.
        assertFalse(new File(PathHelper.tempPath(utf8.getPath())).exists());
        assertNull(PathHelper.detectCharset("/no/such/file.txt"));
    }

    /** EPUB: a second book leaves nothing of the first; entries that leave the folder are skipped. */
    @Test
    public void epubExtractFolderHoldsOneBookOnly() throws Exception {
        // Converting a first book fills the extract folder before the second conversion runs.
        // Afterwards that book's OEBPS folder must be gone, and outside.epub must not have created
        // rootPath/outside.txt.
        PathHelper.convertEpub(fixture("sample.epub").getPath());
        File second = fixture("outside.epub");
        assertNotEquals(0, PathHelper.convertEpub(second.getPath()));
        assertEquals("Two.\n-----\n", cached(second));
        assertFalse(new File(StorageHelper.extractPath + "OEBPS").exists());
        assertFalse(new File(StorageHelper.rootPath + "outside.txt").exists());
    }
}
