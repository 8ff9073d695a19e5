package app.feed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes ApplicationContext.downloadAction broadcasts to the open list.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final ListCallbacks callbacks;

    public DownloadReceiver(ListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callbacks.onBroadcastReceived(intent);
    }
}
