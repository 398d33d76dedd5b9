/*
 * Callbacks from DownloadTask: onTaskStart with the bytes already on disk, onUpdateProgress after
 * each chunk, and onTaskEnd with the body only for memory downloads.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface INetworkProgressListener {

    void onTaskStart(@NonNull Context context, @NonNull NetWorkTaskInfo info,
            long currentBytes);

    void onUpdateProgress(@NonNull Context context, @NonNull NetWorkTaskInfo info,
            long bytesSoFar);

    void onTaskEnd(@NonNull Context context, @NonNull NetWorkTaskInfo info, @Nullable byte[] buff);

}
