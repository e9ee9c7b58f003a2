// Stand-in for the native DRM library, which is not served: a user entry for re-encryption,
// which only stores what is set.
package com.SafetyFile;

public class S_USERMAP_R {
    private String userName;
    private boolean isPrint;
    private boolean isDispense;
    private boolean isExtract;
    private long time;
    private int readCounts;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsPrint(boolean isPrint) {
        this.isPrint = isPrint;
    }

    public void setIsDispense(boolean isDispense) {
        this.isDispense = isDispense;
    }

    public void setIsExtract(boolean isExtract) {
        this.isExtract = isExtract;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReadCounts(int readCounts) {
        this.readCounts = readCounts;
    }
}
