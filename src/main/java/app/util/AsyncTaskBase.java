package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background task in the manner of AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on one shared worker thread (tasks run one after another, in the order they
 * were started), and onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AsyncTaskBase");
        thread.setDaemon(true);
        return thread;
    });

    private volatile TaskStatus status = TaskStatus.PENDING;

    public final TaskStatus getStatus() {
        return status;
    }

    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        SERIAL_EXECUTOR.execute(() -> {
            Result result = null;
            try {
                result = doInBackground(params);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            final Result done = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                onPostExecute(done);
                status = TaskStatus.FINISHED;
            });
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }
}
