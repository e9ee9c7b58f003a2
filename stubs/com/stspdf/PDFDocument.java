// Stand-in for the PDF renderer, which is not served and not rebuilt: a plain reader that
// checks the %PDF header, takes the page size from the first /MediaBox, collects the strings of
// "(...) Tj" operators as text and draws every page as a white bitmap.
package com.stspdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain reader: open reads the whole file as ISO-8859-1, needs a %PDF start and a /MediaBox, and
 * takes one page size for every page from the first box, truncated to int (a box 0 0 612.5 792
 * gives 612 by 792). drawPage only fills the bitmap white, and extractTextXml collects the strings
 * of "(...) Tj" operators, which textToXMLFile writes as XML.
 */
public class PDFDocument {
    private static final int ERROR_BAD_FILE = 70104;
    private static final String NUMBER = "(-?(?:\\d+(?:\\.\\d*)?|\\.\\d+))";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s*\\]");
    private static final Pattern TJ_STRING = Pattern.compile("\\(([^)]*)\\)\\s*Tj");

    private static String fontResourcePath;
    private static char fontResourceSeparator;

    private boolean flag;
    private String fontFilePath;
    private String fcCreator;
    private String fcAuthor;
    private String fcUserCreator;
    private String content;
    private int pageWidth;
    private int pageHeight;
    private int openedPage;
    private List<String> texts = new ArrayList<String>();

    public PDFDocument(boolean flag) {
        this.flag = flag;
    }

    public static void initFontFileResource(String path, char separator) {
        fontResourcePath = path;
        fontResourceSeparator = separator;
    }

    public void setFontFilePath(String path) {
        this.fontFilePath = path;
    }

    public void setFC(String creator, String author, String userCreator) {
        this.fcCreator = creator;
        this.fcAuthor = author;
        this.fcUserCreator = userCreator;
    }

    // Returns 0 for a file that starts with %PDF and has a /MediaBox, 70104 otherwise.
    public int open(String path) {
        enforcementClear();
        String text;
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            text = new String(bytes, StandardCharsets.ISO_8859_1);
        } catch (IOException | RuntimeException e) {
            return ERROR_BAD_FILE;
        }
        if (!text.startsWith("%PDF")) {
            return ERROR_BAD_FILE;
        }
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) {
            return ERROR_BAD_FILE;
        }
        double x0 = Double.parseDouble(m.group(1));
        double y0 = Double.parseDouble(m.group(2));
        double x1 = Double.parseDouble(m.group(3));
        double y1 = Double.parseDouble(m.group(4));
        pageWidth = (int) (x1 - x0);
        pageHeight = (int) (y1 - y0);
        content = text;
        return 0;
    }

    public int getPageWidth(int page) {
        return pageWidth;
    }

    public int getPageHeight(int page) {
        return pageHeight;
    }

    public void openPage(int page) {
        openedPage = page;
    }

    public void drawPage(int page, float scale, float x, float y, Bitmap bm) {
        if (bm != null) {
            bm.eraseColor(Color.WHITE);
        }
    }

    public void extractTextXml(int page) {
        texts.clear();
        if (content == null) {
            return;
        }
        Matcher m = TJ_STRING.matcher(content);
        while (m.find()) {
            texts.add(m.group(1));
        }
    }

    // Writes the extracted strings as XML; returns 0, or -1 when the file can't be written.
    public int textToXMLFile(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page>\n");
        for (String t : texts) {
            sb.append("<text>").append(escape(t)).append("</text>\n");
        }
        sb.append("</page>\n");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            w.write(sb.toString());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void enforcementClear() {
        content = null;
        pageWidth = 0;
        pageHeight = 0;
        openedPage = 0;
        texts.clear();
    }

    public void free() {
        enforcementClear();
        fontFilePath = null;
        fcCreator = null;
        fcAuthor = null;
        fcUserCreator = null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
