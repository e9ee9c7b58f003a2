// Stand-in for the native DRM library, which is not served: "rebirth" just appends the given
// bytes to the file named in the constructor.
package com.SafetyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FDCDocument {
    private String path;

    public FDCDocument(String path) {
        this.path = path;
    }

    // Returns 0 when the first len bytes were appended, -1 when the file is missing or can't
    // be written.
    public int fileRebirth(byte[] data, int len) {
        if (path == null || data == null || len < 0 || len > data.length) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data, 0, len);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void freeFildcrypt() {
        path = null;
    }
}
