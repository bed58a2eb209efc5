/*
 * When the dialog this listener is attached to is cancelled, it calls cancel(true) on the download
 * task handed to the constructor, which keeps the detail activity alongside that task.
 */
package son.music;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final Themed_music_player_Detail detail;
    final Themed_music_player_Detail.DownloadTask downloadTask;

    DownloadCancelListener(final Themed_music_player_Detail detail, final Themed_music_player_Detail.DownloadTask downloadTask) {
        this.detail = detail;
        this.downloadTask = downloadTask;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        downloadTask.cancel(true);
    }
}
