// Stand-in for the native DRM library, which is not served: the setters only record, and
// "re-encryption" just reads the set range of the set file and hands the bytes back unchanged
// (no cryptography).
package com.SafetyFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FRCDocument {
    private String filePath;
    private int start;
    private int length;
    private String creator;
    private String deviceInfo;
    private char cryptMode;
    private String companyInfo;
    private long beginReadTime;
    private long endReadTime;
    private ArrayList<S_USERMAP_R> userMap;
    private byte[] result;

    public void setReDocFilePath(String path, int start, int length) {
        this.filePath = path;
        this.start = start;
        this.length = length;
    }

    public void setReDocCreator(String creator) {
        this.creator = creator;
    }

    public void setDocReDeviceinfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDocReEnCryptmode(char cryptMode) {
        this.cryptMode = cryptMode;
    }

    public void setReDocCompanyinfo(String companyInfo) {
        this.companyInfo = companyInfo;
    }

    public void setDefDocReBeginReadTime() {
        this.beginReadTime = System.currentTimeMillis();
    }

    public void setDefReDocEndReadTime() {
        this.endReadTime = System.currentTimeMillis();
    }

    public void setDocReUsermap(ArrayList<S_USERMAP_R> userMap) {
        this.userMap = userMap;
    }

    // Returns 1 when the range was read, 0 when the file or the range can't be read.
    public int reCryptFile() {
        result = null;
        if (filePath == null || start < 0 || length < 1) {
            return 0;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return 0;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if ((long) start + length > raf.length()) {
                return 0;
            }
            byte[] data = new byte[length];
            raf.seek(start);
            raf.readFully(data);
            result = data;
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public byte[] getRecryptFile() {
        return result;
    }

    public void freeFileRecrypt() {
        result = null;
    }
}
