// Stands in for RxDownload's zlc.season.rxdownload.entity.DownloadStatus (not served by any
// registry here): bytes downloaded so far and the file's total size.
package zlc.season.rxdownload.entity;

/**
 * Lacks RxDownload's percent and formatting helpers such as getPercent().
 */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
