/*
 * Receives cumulative bytes sent, expected total and the file being uploaded.
 */
package app.upload2;

import java.io.File;

public interface ProgressListener {
    void onProgress(long progress, long total, File file);
}
