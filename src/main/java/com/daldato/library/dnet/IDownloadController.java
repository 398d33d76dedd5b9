/*
 * Lets a caller stop a task; DownloadTask sets info.state to 2.
 */
package com.daldato.library.dnet;

public interface IDownloadController {

    /**
     * Cancel task.
     */
    void cancelTask();

}
