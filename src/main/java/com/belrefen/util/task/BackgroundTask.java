/*
 * Runs a subclass's doWork on a new thread and reports results to an optional callback, tagged
 * with the task id.
 */
package com.belrefen.util.task;

public abstract class BackgroundTask implements Runnable {
    public static final short STATUS_NONE = 0;
    public static final short RESULT_DEFAULT = 0;
    private boolean running;

    protected TaskCallback listener;
    protected short taskId = STATUS_NONE;

    public BackgroundTask(TaskCallback listener, short type) {
        this.listener = listener;
        taskId = type;
    }

    public final void start() {
        // The running flag blocks a second start until run finishes and resets it.
        if (!running && canStart()) {
            running = true;
            new Thread(this).start();
        }
    }

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Exception e) {
            // A failure in doWork is reported as RESULT_DEFAULT, and onFinished still runs
            // afterwards.
            reportResult(RESULT_DEFAULT);

        }
        onFinished();
        running = false;
    }

    protected boolean canStart() {
        return true;
    }

    protected abstract void doWork();

    protected void onFinished() {

    }

    protected final void reportResult(short result) {
        if (null != listener) {
            listener.onResult(taskId, result);
        }
    }

}
