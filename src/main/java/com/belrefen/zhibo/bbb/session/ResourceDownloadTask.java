package com.belrefen.zhibo.bbb.session;

import com.belrefen.common.util.FileUtils;
import com.belrefen.util.http.HttpUtils;
import com.belrefen.util.task.BackgroundTask;
import com.belrefen.util.task.TaskCallback;
import com.belrefen.zhibo.model.PptDocument;
import com.belrefen.zhibo.bbb.connection.LiveController;

import java.io.File;
import java.util.List;

/**
 * Resource downloader for whiteboard presentations.
 * Downloads a presentation document from its remote URL
 * and saves it to local storage.
 */
public final class ResourceDownloadTask extends BackgroundTask {

    /** Presentation document containing download URL and local path */
    private PptDocument resource;

    /**
     * Creates a new resource download task.
     *
     * @param callback the callback to notify on completion
     * @param resource the presentation document to download
     */
    public ResourceDownloadTask(final TaskCallback callback, final PptDocument resource) {
        super(callback, LiveController.TASK_RESOURCE_DOWNLOAD);
        this.resource = resource;
    }

    @Override
    public void doWork() {
        // Get the remote URL for the document
        String remoteUrl = this.resource.slideUrl;

        if (remoteUrl != null) {
            // Download to local path if not already cached
            String localPath = this.resource.pptPath;
            // An existing file at pptPath is reused. It must be deleted to force a fresh download.
            if (!new File(localPath).exists()) {
                byte[] fileData = HttpUtils.getBytes(remoteUrl, (List) null);
                // A failed download writes nothing, but completion is still reported below.
                if (fileData != null) {
                    FileUtils.writeBytesFile(localPath, fileData);
                }
            }
        }

        // Notify completion
        reportResult(LiveController.RESULT_SLIDE_DOWNLOADED);
        // doWork can run only once per instance, because resource is cleared here.
        this.resource = null;
    }
}
