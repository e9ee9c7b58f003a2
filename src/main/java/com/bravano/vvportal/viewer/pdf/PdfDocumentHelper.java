/*
 * Rebuilds an encrypted PDF page from an authorization file and a body file, opens it with the PDF
 * library, and derives a text XML file and a screen-sized thumbnail from its first page. openPdf
 * is the entry point: when the target file is missing it merges a byte range of the authorization
 * file into the body file, then hands over to openWithRepair, which opens the file and, for two
 * specific error codes, re-merges and retries once. The pdfDocument field is shared by every
 * opening path and must be freed by whoever opened it. pageWidth and pageHeight are set in
 * prepareDocument and read by the bitmap rendering. mergeEpub instead re-encrypts the whole
 * authorization file before merging.
 */
package com.bravano.vvportal.viewer.pdf;

import android.graphics.Bitmap;

import com.SafetyFile.FDCDocument;
import com.SafetyFile.FRCDocument;
import com.SafetyFile.S_USERMAP_R;
import com.android.volley.demo.DemoTool;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.network.StringEncoder;
import com.bravano.vvportal.database.ContentDao;
import com.bravano.vvportal.database.PageDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.screen.ScreenSizeUtil;
import com.bravano.vvportal.storage.StorageDirs;
import com.bravano.vvportal.util.PathUtil;
import com.bravano.vvportal.viewer.pdf.thumbnail.ThumbnailWriter;
import com.stspdf.PDFDocument;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class PdfDocumentHelper {
    /**
     * Replaced by each openDocument call; the caller that opened it releases it with
     * enforcementClear and free once done.
     */
    private PDFDocument pdfDocument;

    /**
     * Size of page 1 of the document last opened by prepareDocument; renderPageBitmap divides by
     * these, so they must be set before it runs.
     */
    private float pageWidth;
    private float pageHeight;

    //重新加密认证文件中的指定范围并返回加密数据
    private byte[] reauthorizeRange(String epubAuthFileRealPath, int fileStartPos, int fileEndPos) throws IOException {
        FRCDocument pdfRecrypt = new FRCDocument();
        // The third argument is a length, so fileEndPos is an inclusive end: start 100 and end 199
        // give 100 bytes. mergeEpub passes the file length minus one to cover the whole file.
        pdfRecrypt.setReDocFilePath(epubAuthFileRealPath, fileStartPos, fileEndPos - fileStartPos + 1);
        byte[] recryptFile;
        pdfRecrypt.setReDocCreator(DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34}));//重加密文件创建者
        pdfRecrypt.setDocReDeviceinfo(MyApplication.instance.appInfo.deviceInfo);  //重加密文件设备信息
        pdfRecrypt.setDocReEnCryptmode('2');    //重加密文件加密模式
        pdfRecrypt.setReDocCompanyinfo(DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34}) + "."
                + DemoTool.socialEIrelia(new int[]{22, 17, 21}));        //重加密创建公司信息
        pdfRecrypt.setDefDocReBeginReadTime();            //重加密文件开始阅读时间
        pdfRecrypt.setDefReDocEndReadTime();            //重加密文件结束阅读时间
        S_USERMAP_R m_r = new S_USERMAP_R();
        m_r.setUserName(DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1}));
        m_r.setIsPrint(false);
        m_r.setIsDispense(false);
        m_r.setIsExtract(false);
        m_r.setTime(32535104399l);
        m_r.setReadCounts(0);
        ArrayList<S_USERMAP_R> userMaparr = new ArrayList<>();
        userMaparr.add(m_r);
        pdfRecrypt.setDocReUsermap(userMaparr);
        int recryptCode = pdfRecrypt.reCryptFile();//开始重加密
        recryptFile = pdfRecrypt.getRecryptFile();
        // The native object is freed before the result code is checked, so it is released on
        // failure too; only a code of 1 counts as success.
        pdfRecrypt.freeFileRecrypt();
        if (1 != recryptCode) {//----失败-- fail to recryt
            throw new IOException("fail to re auth pdf " + " " + "authFilePath=" + epubAuthFileRealPath + " " + " " + "fileStartPos=" + fileStartPos);
        }
        return recryptFile;
    }

    /**
     * Re-encrypts the range and merges it into the body file, which on success is itself renamed
     * to dstFile. Returns false when the merge code is non-zero, the data is empty or the rename
     * fails; a re-encryption failure surfaces as the IOException from reauthorizeRange.
     */
    private boolean mergeAuthFile(File epubBodyFile, String epubAuthFileRealPath, int fileStartPos, int recryptFileLen, File dstFile) throws IOException {
        byte[] recryptFile = reauthorizeRange(epubAuthFileRealPath, fileStartPos, recryptFileLen);

        // Covers a success code that still returns null or empty data.
        if (recryptFile != null && recryptFile.length > 0) {
            FDCDocument pdfReborn = new FDCDocument(epubBodyFile.getAbsolutePath());
            //重组文件
            int rebornCode = pdfReborn.fileRebirth(recryptFile, recryptFile.length);
            pdfReborn.freeFildcrypt();
            // Unlike reCryptFile, zero means success here.
            if (0 == rebornCode) {
                return epubBodyFile.renameTo(dstFile);
            } else {
                ErrorLogger.log(new IllegalStateException("合并错误：code=" + rebornCode + "  " + "pdfBodyPath=" + epubBodyFile.getAbsolutePath()));
                return false;
            }
        } else {
            //分发数据不存在，解密0长度数据出错
            ErrorLogger.log(new IllegalStateException("1合并错误 分发数据不存在： " + "pdfBodyPath=" + epubBodyFile.getAbsolutePath()));
            return false;
        }
    }

    //合并文件
    private boolean mergeFileRange(int bookId, int pageIndex, File epubAuthFile, int fileStartPos, int recryptFileLen, File dstFile, File epubBodyFile, boolean isLock) throws SQLException {
        //分发数据
        byte[] rAFileAll = null;
        FileInputStream fis = null;
        //读取分发数据
        try {
            // recryptFileLen acts as an inclusive end position, as in reauthorizeRange: start 0
            // and value 4095 read 4096 bytes. A value of fileStartPos - 1 gives an empty array,
            // and a lower one a negative size that the catch turns into a failed merge.
            rAFileAll = new byte[recryptFileLen - fileStartPos + 1];
            //分发数据指针读取定位
            fis = new FileInputStream(epubAuthFile);
            // A read error, or a file that ends before the range does, leaves no data, so the merge
            // fails.
            fis.skip(fileStartPos);
            new DataInputStream(fis).readFully(rAFileAll);
        } catch (Exception e) {
            e.printStackTrace();
            rAFileAll = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unlike mergeAuthFile, the range is merged exactly as read, with no re-encryption step.
        if (rAFileAll != null && rAFileAll.length > 0) {
            FDCDocument pdfReborn = new FDCDocument(epubBodyFile.getAbsolutePath());//pdfBodyPath解密
            //重组文件
            int rebornCode = pdfReborn.fileRebirth(rAFileAll, rAFileAll.length);
            pdfReborn.freeFildcrypt();
            if (0 == rebornCode) {
                // The page state is reset and its lock state stored as 1 for locked or 2 for
                // unlocked before the rename, so these database writes happen even if the rename
                // then fails; an SQLException from them propagates.
                int m = isLock ? 1 : 2;
                PageDao.getInstance().resetPageState(bookId, pageIndex);
                PageDao.getInstance().setPageLockState(bookId, pageIndex, m);
                return epubBodyFile.renameTo(dstFile);
            } else {
                //解密登出, reborn error code
                ErrorLogger.log(new IllegalStateException("pdf合并错误：code=" + rebornCode + "  " + "pdfBodyPath=" + epubBodyFile.getAbsolutePath()));
            }
        } else {
            //分发数据不存在，解密0长度数据出错
            ErrorLogger.log(new IllegalStateException("pdf合并错误 分发数据不存在： " + "pdfBodyPath=" + epubBodyFile.getAbsolutePath()));
        }
        return false;
    }

    //打开加密PDF文档，返回错误码
    private int openDocument(int bookId, int pageIndex, String dstFilePath, String fontPath) throws b.a.a.c.a_2, IOException, CloneNotSupportedException, SQLException {
        PDFDocument.initFontFileResource(PathUtil.join(StorageDirs.getBaseDir().getAbsolutePath(), "basefont") + "/0", '/');

        pdfDocument = new PDFDocument(false);
        pdfDocument.setFontFilePath(fontPath);

        // The page's encryption info is expected as exactly two values, creator then level; a null
        // or other-sized result leaves an empty creator and level 0.
        Long[] param = PageDao.getInstance().getPageEncryptInfo(bookId, pageIndex);
        String docCreator = "";
        int pdfLevel = 0;
        if (param != null && param.length == 2) {
            docCreator = param[0].toString();
            pdfLevel = param[1].intValue();
        }

        String fcCreator;
        String authorname;
        String docUserCreator;
        // Level 2 passes the stored creator encoded; level 1 replaces it with the book's author
        // and uses that for both the author and user fields; any other level uses the app's author
        // name and an empty user field.
        if (pdfLevel == 2) {
            fcCreator = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            authorname = MyApplication.instance.appInfo.authorName;
            docUserCreator = StringEncoder.encode(docCreator);
        } else if (pdfLevel == 1) {
            docCreator = ContentDao.getInstance().getBookById(bookId).author;
            fcCreator = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            authorname = docCreator;
            docUserCreator = docCreator;
        } else {
            fcCreator = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
            authorname = MyApplication.instance.appInfo.authorName;
            docUserCreator = "";
        }

        pdfDocument.setFC(
                fcCreator,
                authorname,
                docUserCreator);

        // Zero means the file opened; any other code is logged and returned, and the caller still
        // has to free pdfDocument.
        int errorCode = pdfDocument.open(dstFilePath);
        if (errorCode != 0) {
            ErrorLogger.log(new IllegalStateException("pdf 解析错误：" + errorCode + "  pdfPath=" + dstFilePath));
        }
        return errorCode;
    }

    /**
     * Opens the merged file and, on success, records the size of page 1 and writes the text XML
     * and thumbnail while that page is open. The document is freed on both branches, so
     * pdfDocument is unusable after this returns.
     */
    private int prepareDocument(int bookId, int pageIndex, String dstFilePath, String fontPath, File thumbnailPath, File epubBodyFile) throws b.a.a.c.a_2, IOException, CloneNotSupportedException, SQLException {
        int errorCode = openDocument(bookId, pageIndex, dstFilePath, fontPath);
        if (errorCode == 0) {
            pageWidth = pdfDocument.getPageWidth(1);
            pageHeight = pdfDocument.getPageHeight(1);
            // Fractional sizes are truncated for the thumbnail's aspect calculation.
            int[] pageArr = new int[]{(int) pageWidth, (int) pageHeight};

            pdfDocument.openPage(1);

            // Both steps use the open page, so they must run between openPage and free.
            extractText(bookId, pageIndex);
            createThumbnail(thumbnailPath, pageArr);

            pdfDocument.enforcementClear();
            pdfDocument.free();

        } else {
            // A file that fails to open is deleted while the body file is still there, so the next
            // openPdf call sees no dstFile and merges again. Without a body it is the only merged
            // copy and is kept.
            File encryptPDFFile = new File(dstFilePath);
            if (encryptPDFFile.exists() && epubBodyFile.exists()) {
                encryptPDFFile.delete();
            }

            pdfDocument.enforcementClear();
            pdfDocument.free();
        }
        return errorCode;
    }

    /**
     * Scales page 1 by the smaller of the two view-to-page ratios so the whole page fits: a 600 by
     * 800 page in a 1080 by 1920 view gives 1.8 and 2.4, so 1.8. Returns null when either bitmap
     * side is not positive.
     */
    private Bitmap renderPageBitmap(int viewWidth, int viewHeight, int bitmapW, int bitmapH) {
        Bitmap mBitmap = null;
        if (bitmapW > 0 && bitmapH > 0) {
            mBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            float k1 = viewWidth / pageWidth;
            float k2 = viewHeight / pageHeight;
            float k = k1 < k2 ? k1 : k2;
            pdfDocument.drawPage(1, k, 0f, 0f, mBitmap);
        }
        return mBitmap;
    }

    /**
     * Runs only when no text XML exists yet; if writing reports a non-zero code, any partial file
     * is removed so a later open tries again.
     */
    private void extractText(int bookId, int pageIndex) {
        File textFile = StorageDirs.getTextXmlFile(bookId, pageIndex);
        if (!textFile.exists()) {
            pdfDocument.extractTextXml(1);
            if (pdfDocument.textToXMLFile(textFile.getAbsolutePath()) != 0 && textFile.exists()) {
                textFile.delete();
            }
        }
    }

    /**
     * Skipped when a thumbnail already exists. If the screen's width-to-height ratio is below the
     * page's, width is fixed at the screen width, else height at the screen height: a 1080 by 1920
     * screen (0.5625) and a 600 by 800 page (0.75) give k 1.8 and a 1080 by 1440 bitmap.
     */
    private void createThumbnail(File thumbnailPath, int[] size) {
        if (!thumbnailPath.exists()) {
            int viewW = ScreenSizeUtil.getScreenWidth();
            int viewH = ScreenSizeUtil.getScreenHeight();
            Bitmap mBitmap;
            float mr = (float) viewW / viewH;
            float sr = (float) size[0] / size[1];
            if (mr < sr) {
                float k = (float) viewW / size[0];
                mBitmap = renderPageBitmap(viewW, (int) (size[1] * k), viewW, (int) (k * size[1]));
            } else {
                float k = (float) viewH / size[1];
                mBitmap = renderPageBitmap((int) (size[0] * k), viewH, (int) (k * size[0]), viewH);
            }
            String writeToken = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});

            ThumbnailWriter.write(thumbnailPath.getAbsolutePath(), mBitmap, writeToken);
        }
    }

    //打开文档，数据异常时重新合并后再次打开
    private boolean openWithRepair(int bookId, int pageIndex, File epubAuthFile, int fileStartPos, int recryptFileLen, File epubBodyFile, File dstFile, File thumbnailPath, String fontPath, boolean isLock) throws b.a.a.c.a_2, IOException, CloneNotSupportedException, SQLException {
        boolean ret = false;
        // The first attempt opens whatever dstFile currently holds, with no merge before it.
        int code = prepareDocument(bookId, pageIndex, dstFile.getAbsolutePath(), fontPath, thumbnailPath, epubBodyFile);
        if (code == 0) {
            ret = true;
        } else {
            // Only these two codes trigger one re-merge and a single retry, and the retry only
            // follows a successful re-merge; any other failure returns false at once.
            boolean needRepair = (code == 70104 || code == 70107);
            if (needRepair) {
                //重组异常，尝试回收恢复，重新合并后再次打开
                if (mergeFileRange(bookId, pageIndex, epubAuthFile, fileStartPos, recryptFileLen, dstFile, epubBodyFile, isLock)) {
                    code = prepareDocument(bookId, pageIndex, dstFile.getAbsolutePath(), fontPath, thumbnailPath, epubBodyFile);
                    ret = (code == 0);
                }
            }
        }
        return ret;
    }

    /**
     * Renders a region of page 1 given in view coordinates. The page is fitted into the view by
     * the smaller scale, the region is mapped to rendered-page coordinates, drawn at that size and
     * then scaled to drawWidth by drawHeight. A 500 by 1000 page in a 1000 by 1000 view gives k 1;
     * startX 200 maps to 100 and drawWidth 400 to 200 pixels, which the final scaling brings back
     * to 400.
     */
    public Bitmap renderThumbnail(int bookId, int pageIndex, String pdfPath, String pathFontName, int viewWidth, int viewHeight, int startX, int startY, int drawWidth, int drawHeight) {
        // Negative offsets and empty regions return null before anything is opened.
        if (startX < 0 || startY < 0 || drawWidth < 1 || drawHeight < 1) {
            return null;
        }
        boolean readOK = false;
        Bitmap bm = null;
        int code;
        // Only a document that this call created is freed when opening throws.
        pdfDocument = null;
        try {
            code = openDocument(bookId, pageIndex, pdfPath, pathFontName);
            readOK = (code == 0);
        } catch (Exception e) {
            if (pdfDocument != null) {
                pdfDocument.enforcementClear();
                pdfDocument.free();
            }
            e.printStackTrace();
            return null;
        }

        if (readOK) {
            int docX = pdfDocument.getPageWidth(1);
            int docY = pdfDocument.getPageHeight(1);

            float k1 = (float) viewWidth / docX;
            float k2 = (float) viewHeight / docY;

            float k = k1 < k2 ? k1 : k2;

            float renderX = docX * k;
            float renderY = docY * k;

            int renderStartX = (int) (startX * renderX / viewWidth);
            int renderStartY = (int) (startY * renderY / viewHeight);

            int renderWidth = (int) (renderX * drawWidth / viewWidth);
            int renderHeight = (int) (renderY * drawHeight / viewHeight);

            pdfDocument.openPage(1);
            bm = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_4444);
            // Negative offsets shift the page so the region's corner lands at the bitmap origin.
            pdfDocument.drawPage(1, k, -renderStartX, -renderStartY, bm);

            pdfDocument.enforcementClear();
            pdfDocument.free();
            // The document is freed before scaling; the returned bitmap is a new scaled copy of
            // the drawn one.
            return bm != null ? Bitmap.createScaledBitmap(bm, drawWidth, drawHeight, true) : null;
        } else {
            pdfDocument.enforcementClear();
            pdfDocument.free();
            return null;
        }
    }

    /**
     * Requires both files, then re-encrypts the whole authorization file, positions 0 to length
     * minus 1, and merges it into the body file, which is renamed to dstFile. Any failure is
     * raised as IOException.
     */
    public void mergeEpub(File epubBodyFile, File epubAuthFile, File dstFile) throws IOException {
        if (!epubAuthFile.exists() || !epubBodyFile.exists()) {
            throw new IOException("epub auth file or body file not exist " + " ");
        }
        String epubAuthFileRealPath = epubAuthFile.getAbsolutePath();
        boolean mergeResult = mergeAuthFile(epubBodyFile, epubAuthFileRealPath, 0, (int) epubAuthFile.length() - 1, dstFile);
        if (!mergeResult) {
            throw new IOException("fail to merge Epub "); // 合并错误
        }
    }

    /**
     * An existing dstFile is opened directly with no merge; otherwise both source files must exist
     * and the range is merged first. Missing sources or a failed merge throw IOException, while a
     * failed open returns false.
     */
    public boolean openPdf(int bookId, int pageIndex, File epubAuthFile, int fileStartPos,
                           int recryptFileLen, File epubBodyFile,
                           File dstFile, File thumbnailPath, String pathFontName, boolean isLock)
            throws b.a.a.c.a_2, IOException, CloneNotSupportedException, SQLException {
        boolean mergeResult;
        if (dstFile.exists()) {
            //dstFile exist, open done
            return openWithRepair(bookId, pageIndex, epubAuthFile, fileStartPos, recryptFileLen, epubBodyFile, dstFile, thumbnailPath, pathFontName, isLock);
        } else {
            boolean authFileExist = epubAuthFile.exists() && epubBodyFile.exists();
            if (authFileExist) {
                mergeResult = mergeFileRange(bookId, pageIndex, epubAuthFile, fileStartPos, recryptFileLen, dstFile, epubBodyFile, isLock);
            } else {
                throw new IOException("pdf auth file or body file not exist " + " bookId=" + bookId + "  pageNo=" + pageIndex + " authExists=" + epubAuthFile.exists());
            }
            if (mergeResult) {
                //merge done, open done
                return openWithRepair(bookId, pageIndex, epubAuthFile, fileStartPos, recryptFileLen, epubBodyFile, dstFile, thumbnailPath, pathFontName, isLock);
            } else {
                throw new IOException("fail to merge pdf " + " " + "bookId=" + bookId + "  " + "pageNo=" + pageIndex);
            }
        }
    }
}
