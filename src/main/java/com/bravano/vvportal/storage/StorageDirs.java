package com.bravano.vvportal.storage;

import com.bravano.vvportal.MyApplication;

import java.io.File;

public final class StorageDirs {

    private StorageDirs() {
    }

    /**
     * The app's files folder.
     */
    public static File getBaseDir() {
        return MyApplication.instance.getFilesDir();
    }

    /**
     * text/bookId/page.xml under the base folder; its folders are made.
     */
    public static File getTextXmlFile(int bookId, int pageIndex) {
        File dir = new File(getBaseDir(), "text" + File.separator + bookId);
        dir.mkdirs();
        return new File(dir, pageIndex + ".xml");
    }
}
