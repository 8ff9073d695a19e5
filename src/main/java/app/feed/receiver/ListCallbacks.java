package app.feed.receiver;

import android.content.Intent;

/**
 * An open list that wants the broadcast about synced feeds and changed downloads.
 */
public interface ListCallbacks {
    void onBroadcastReceived(Intent intent);
}
