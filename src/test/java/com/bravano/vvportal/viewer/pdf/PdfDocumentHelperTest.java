/*
 * Tests PDF page assembly, EPUB merging and region thumbnails against small hand-built files under
 * Robolectric. A PDF page is split into a body file and an auth file, and openPdf is expected to
 * append an inclusive byte range of the auth file to the body, write the result to the
 * destination, extract the page text into an XML file under the storage folder, write a PNG
 * thumbnail and update the page row's state and lock state. Files are written and read as
 * ISO-8859-1, so each character is one byte and byte offsets match string indexes.
 */
package com.bravano.vvportal.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.storage.StorageDirs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentHelperTest {
    // A 300x400 page split in two: the body file holds HEAD, the auth file PAD + TAIL + "TRAILER".
    private static final String HEAD = "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 400] /Contents 2 0 R >>\n";
    private static final String TAIL = "2 0 obj << >> stream\nBT (Hello) Tj ET\nendstream\n%%EOF\n";
    /**
     * PAD's length is where the range starts, so the merged bytes skip it.
     */
    private static final String PAD = "AUTHHEAD";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PdfDocumentHelper helper = new PdfDocumentHelper();

    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void insertPage(int page) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The page row starts in state 3 with lock state 0, so the test can see openPdf reset
            // the state and set the lock state.
            db.execSQL("INSERT INTO page (book_id, page_no, creator_id, level, state, lock_state) VALUES (1, ?, 9, 0, 3, 0)", new Object[]{page});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static String pageStates(int page) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT state, lock_state FROM page WHERE book_id = 1 AND page_no = " + page, null)) {
            c.moveToNext();
            return c.getInt(0) + "," + c.getInt(1);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // Opens page `page` of book 1 from the body file `body` and an auth file whose range
    // PAD.length() .. (inclusive) end of TAIL completes it.
    private boolean open(int page, File body, File dst, boolean lock) throws Exception {
        // "TRAILER" lies past the range end, so an exact merge result shows the end bound is kept.
        File auth = write("auth" + page, PAD + TAIL + "TRAILER");
        // The end index is inclusive: with PAD at 8 bytes, bytes 8 through 8 + TAIL.length() - 1
        // are exactly TAIL.
        return helper.openPdf(1, page, auth, PAD.length(), PAD.length() + TAIL.length() - 1, body, dst,
                new File(tmp.getRoot(), "thumb" + page + ".png"), "font", lock);
    }

    @Test
    public void openPdfMergesTheRangeAndLeavesTextThumbnailAndLockState() throws Exception {
        for (int page = 1; page <= 2; page++) {
            insertPage(page);
            File dst = new File(tmp.getRoot(), "page" + page + ".pdf");
            // Page 1 opens locked and page 2 unlocked, which the lock-state check below tells
            // apart.
            assertTrue(open(page, write("body" + page, HEAD), dst, page == 1));
            assertEquals(HEAD + TAIL, read(dst));
            assertTrue(read(StorageDirs.getTextXmlFile(1, page)).contains("<text>Hello</text>"));
            Bitmap thumb = BitmapFactory.decodeFile(new File(tmp.getRoot(), "thumb" + page + ".png").getPath());
            // Robolectric's 320x470 screen fits the 300x400 page by its width
            assertEquals(320, thumb.getWidth());
            // 400 * 320 / 300 = 426.67, truncated to 426.
            assertEquals(426, thumb.getHeight());
            // state back to 0; lock state 1 when locked, 2 when not
            assertEquals("0," + page, pageStates(page));
        }
    }

    @Test
    public void openPdfFailsWithoutSourcesAndRemergesOnceAFileThatWillNotOpen() throws Exception {
        insertPage(1);
        File dst = new File(tmp.getRoot(), "page.pdf");
        File missing = new File(tmp.getRoot(), "missing");
        // A missing auth file fails with IOException.
        assertThrows(IOException.class, () -> helper.openPdf(1, 1, missing, 0, 9, write("body", HEAD), dst,
                new File(tmp.getRoot(), "t.png"), "font", false));
        // an auth file shorter than the range fails the merge
        File shortAuth = write("short", PAD + "x");
        assertThrows(IOException.class, () -> helper.openPdf(1, 1, shortAuth, PAD.length(), PAD.length() + TAIL.length() - 1,
                write("body", HEAD), dst, new File(tmp.getRoot(), "t.png"), "font", false));

        // An old unopenable file at the destination is replaced by a fresh merge, and openPdf
        // succeeds.
        write("page.pdf", "broken");
        assertTrue(open(1, write("body", HEAD), dst, false));
        assertEquals(HEAD + TAIL, read(dst));

        write("page.pdf", "broken");
        // a merged file that will not open is kept once no body is left to merge again
        assertFalse(open(1, write("body", "not a pdf"), dst, false));
        assertEquals("not a pdf" + TAIL, read(dst));
        // Called again with the same body path, openPdf still returns false and the destination
        // keeps the earlier bytes.
        assertFalse(open(1, new File(tmp.getRoot(), "body"), dst, false));
        assertEquals("not a pdf" + TAIL, read(dst));
    }

    @Test
    public void mergeEpubAppendsTheWholeAuthFile() throws Exception {
        File dst = new File(tmp.getRoot(), "book.epub");
        // The whole auth file is appended after the body, with no byte range.
        helper.mergeEpub(write("body", "PK-body|"), write("auth", "auth-part"), dst);
        assertEquals("PK-body|auth-part", read(dst));
    }

    @Test
    public void mergeEpubThrowsWhenAFileIsMissingOrTheAuthFileIsEmpty() throws Exception {
        File dst = new File(tmp.getRoot(), "book.epub");
        File missing = new File(tmp.getRoot(), "missing");
        assertThrows(IOException.class, () -> helper.mergeEpub(write("body", "PK"), missing, dst));
        assertThrows(IOException.class, () -> helper.mergeEpub(missing, write("auth", "a"), dst));
        // An empty auth file also throws, and in none of the three cases is the destination
        // created.
        assertThrows(IOException.class, () -> helper.mergeEpub(write("body", "PK"), write("auth", ""), dst));
        assertFalse(dst.exists());
    }

    @Test
    public void renderThumbnailScalesTheRegionToTheAskedSize() throws Exception {
        // view 1000x1000 fits the page at 750x1000, so the 400x300 region renders at 300x300
        Bitmap bitmap = helper.renderThumbnail(1, 1, write("p.pdf", HEAD + TAIL).getPath(), "font", 1000, 1000, 100, 200, 400, 300);
        // The returned bitmap has the asked 400x300 size, not the rendered one.
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void renderThumbnailGivesNullForABadRegionOrAFileThatWillNotOpen() throws Exception {
        String path = write("p.pdf", HEAD + TAIL).getPath();
        // A negative offset or a zero width or height gives null, and so does a file that isn't a
        // PDF.
        assertNull(helper.renderThumbnail(1, 1, path, "font", 1000, 1000, -1, 0, 400, 300));
        assertNull(helper.renderThumbnail(1, 1, path, "font", 1000, 1000, 0, -1, 400, 300));
        assertNull(helper.renderThumbnail(1, 1, path, "font", 1000, 1000, 0, 0, 0, 300));
        assertNull(helper.renderThumbnail(1, 1, path, "font", 1000, 1000, 0, 0, 400, 0));
        assertNull(helper.renderThumbnail(1, 1, write("bad", "junk").getPath(), "font", 1000, 1000, 0, 0, 400, 300));
    }
}
