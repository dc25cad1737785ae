/*
 * Resolves a Download to a file in the cache's partial or complete directory and creates or
 * deletes those files, doing nothing while FeatureToggle.isEnabled() is false.
 */
package app.ads

import java.io.File

internal class DownloadFileManager(
    internal val fileCaching: FileCaching,
) {
    internal fun getCompleteFile(download: Download): File {
        return download.resolve(fileCaching.completeDirectory())
    }

    private fun getPartialFile(download: Download): File {
        return download.resolve(fileCaching.partialDirectory())
    }

    internal fun createPartialFile(download: Download) {
        if (FeatureToggle.isEnabled()) {
            getPartialFile(download).createNewFile()
        }
    }

    internal fun deleteFiles(download: Download) {
        if (FeatureToggle.isEnabled()) {
            getCompleteFile(download).delete()
            getPartialFile(download).delete()
        }
    }

    /**
     * Removes the partial file, then creates an empty complete file; createNewFile leaves an
     * existing file as it is.
     */
    internal fun commitDownload(download: Download) {
        if (FeatureToggle.isEnabled()) {
            getPartialFile(download).delete()
            getCompleteFile(download).createNewFile()
        }
    }
}
