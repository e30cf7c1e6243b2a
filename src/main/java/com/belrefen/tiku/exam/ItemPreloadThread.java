/*
 * Downloads and caches the detail info of a list of questions on a background thread. It skips any
 * question whose cached info InfoCache reports as fresh. Each top-level question, and each child
 * of a type 5 question, gets a blocking HTTP request, and the data field is stored only on status
 * 100. Progress is posted to a handler on the main looper, which calls the listener at most once
 * and drops the context and list on the done message. cancel clears the listener and sets the
 * volatile stopped flag, which the loop checks before each top-level question.
 */
package com.belrefen.tiku.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.HttpRequest;

public class ItemPreloadThread extends Thread {

    /**
     * The number of top-level questions after which the single progress call may fire, even if
     * more remain.
     */
    private static final int PROGRESS_BATCH = 5;

    // outside
    private ProgressListener listener;
    private List<Question> items;

    // internal
    private Context context;
    private String url;
    private Handler handler;
    /**
     * Volatile so that a cancel from another thread is seen by the loop in run.
     */
    private volatile boolean stopped;
    private int done, total;
    /**
     * Set on the main thread once the listener has been called, so later messages no longer call
     * it.
     */
    private boolean notified;

    public ItemPreloadThread(Context context, List<Question> items, ProgressListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.url = UrlConfig.rootUrl;
        stopped = false;
        handler = new ProgressHandler();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void cancel() {
        // Clearing the listener keeps pending progress messages from reaching it. The question
        // being loaded still finishes, because the flag is only checked between top-level
        // questions.
        listener = null;
        stopped = true;
    }

    @Override
    public void run() {
        try {
            // Waits 512 ms before the first request; an interrupt only ends the wait early.
            sleep(512);
        } catch (InterruptedException e) {
        }
        if (items != null && items.size() > 0) {
            total = items.size();
            for (int i = 0; i < total; i++) {
                // Checked once per top-level question, so all children of a group load before the
                // next check.
                if (stopped) {
                    break;
                }
                Question item = items.get(i);
                preloadItem(item);
                if (item.getType() == 5) {
                    List<Question> children = item.getChildren();
                    if (children != null && children.size() > 0) {
                        for (Question child : children) {
                            preloadItem(child);
                        }
                    }
                }
                // done counts top-level questions only, and children do not add to it; for
                // example, 3 questions give done 1, 2 and 3 with total 3.
                done = i + 1;

                handler.sendEmptyMessage(ProgressHandler.MSG_PROGRESS);
            }
        }
        // The done message is sent even after a cancel or for an empty list. With no items, total
        // and done stay 0, so notifyProgress sees done == total and reports 0 of 0 if a listener
        // remains.
        handler.sendEmptyMessage(ProgressHandler.MSG_DONE);
        stopped = true;
    }

    private void preloadItem(Question item) {
        try {
            // Any exception from the request or the cache is printed and swallowed, so one failed
            // question does not stop the rest. Both timeouts are set to 30.
            if (!InfoCache.isInfoFresh(context, item.getQuestionId())) {
                String result = new HttpRequest().setParams(buildItemInfoParams(item))
                        .setConnectTimeout(30)
                        .setReadTimeout(30)
                        .setDebug(true).getString(url);

                saveItemInfo(item, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> buildItemInfoParams(Question question) {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + question.getQuestionId());
        params.put("type", "iteminfo");
        UrlConfig.putCommonParams(params, "getItemInfo");
        return params;
    }

    private void saveItemInfo(Question item, String jsonString) {
        // The context is cleared by the done message, and saving is skipped once that has
        // happened.
        if (context != null)
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int status = jsonObject.optInt("status");
                // success
                if (status == 100) {
                    // Only the data text is cached, keyed by question id; a reply with any other
                    // status caches nothing.
                    String newData = jsonObject.optString("data");
                    InfoCache.saveInfo(context, newData, item.getQuestionId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @SuppressLint("HandlerLeak")
    private class ProgressHandler extends Handler {
        static final int MSG_PROGRESS = 1;
        static final int MSG_DONE = MSG_PROGRESS + 1;

        public ProgressHandler() {
            // Bound to the main looper, so the listener is called on the main thread whichever
            // thread constructs this object.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    notifyProgress();
                    break;
                case MSG_DONE:
                    // Drops the references once loading has ended.
                    context = null;
                    items = null;
                    notifyProgress();
                    break;
            }
        }

        private void notifyProgress() {
            // notify only once: after the first batch of questions or when all are done.
            if (listener != null && !notified) {
                // For example, with 12 questions the single call comes when done reaches 5, and
                // with 3 questions it comes at done 3.
                if (done >= PROGRESS_BATCH || done == total) {
                    notified = true;
                    listener.onProgress(done, total);
                }
            }
        }
    }

    public interface ProgressListener {
        /**
         * Called at most once per thread, and always on the main thread.
         */
        void onProgress(int done, int total);
    }
}
