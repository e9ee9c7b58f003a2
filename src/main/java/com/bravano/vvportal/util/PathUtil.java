/*
 * Joins a parent and child path through java.io.File, which inserts the separator between them.
 */
package com.bravano.vvportal.util;

import java.io.File;

public final class PathUtil {

    private PathUtil() {
    }

    public static String join(String parent, String child) {
        return new File(parent, child).getPath();
    }
}
