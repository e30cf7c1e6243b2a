/*
 * Runs callbacks after a delay or at a fixed period, each task on its own java.util.Timer. The
 * callback is handed to a Handler created when the class loads. Tasks are kept in a map by integer
 * id; at fire time the timer thread looks the id up and posts the callback only if its holder is
 * present and not cancelled. Cancel removes the id, resume swaps in a fresh holder under the same
 * id, and one-shot tasks remove themselves after firing.
 */
package com.belrefen.gdstatistic;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

//基于Timer的定时任务管理，回调切换到主线程执行
public class TimerScheduler {

    public interface TaskCallback {
        void run();
    }

    /**
     * Per-id state: its own Timer thread, the cancelled flag checked at fire time, and the delay
     * and callback that resume reuses.
     */
    private static class TaskHolder {
        public Timer timer = new Timer();
        public boolean cancelled = false;
        public long delayMillis = -1L;
        public TaskCallback callback;
    }

    /**
     * Pre-incremented, so the first id is 1 and 0 is never issued; callers can use 0 as "no
     * timer".
     */
    private static int taskCounter = 0;
    /**
     * A Handler built without a Looper binds to the thread that loads this class; every callback
     * runs there.
     */
    private static Handler mainHandler = new Handler();
    private static ConcurrentHashMap<Integer, TaskHolder> tasks = new ConcurrentHashMap<Integer, TaskHolder>();



    public static int schedule(final TaskCallback cb, long delayMillis) {

        int taskId = ++taskCounter;  //自增
        final TaskHolder holder = new TaskHolder();
        holder.callback = cb;
        holder.delayMillis = delayMillis;
        tasks.put(taskId, holder);
        TimerTask task = createTask(cb, delayMillis, taskId);
        // oneShot wraps the task so that after firing it drops its map entry and stops its Timer
        // thread.
        holder.timer.schedule(oneShot(task, taskId, holder), delayMillis);

        StatLogger.log("statistic", String.format("create-time:%d", taskId));
        return taskId;
    }

    public static void cancel(int timerId) {
        cancelTask(timerId);
    }

    public static int scheduleRepeating(final TaskCallback cb, long delayMillis) {

        int taskId = ++taskCounter;
        final TaskHolder holder = new TaskHolder();
        holder.callback = cb;
        holder.delayMillis = delayMillis;
        tasks.put(taskId, holder);
        TimerTask task = createTask(cb, delayMillis,taskId);
        // The interval is also the initial delay: 60000 gives runs at 60 s, 120 s, and so on.
        holder.timer.schedule(task, delayMillis, delayMillis);

        StatLogger.log("statistic", String.format("create-time:%d", taskId));
        return taskId;
    }

    public static void cancelRepeating(int timerId) {
        cancelTask(timerId);
    }

    /**
     * Acts only while the id is still mapped, so it does nothing after a cancel or a finished
     * one-shot; the restart waits the full stored delay.
     */
    public static void resume(int timerId) {
        TimerTask task = rebuildTask(timerId);
        TaskHolder holder = tasks.get(timerId);
        if (task != null && holder != null) {
            holder.timer.schedule(oneShot(task, timerId, holder), holder.delayMillis);
        }
    }

    public static void resumeRepeating(int timerId) {
        TimerTask task = rebuildTask(timerId);
        TaskHolder holder = tasks.get(timerId);
        if (task != null && holder != null) {
            holder.timer.schedule(task, holder.delayMillis, holder.delayMillis);
        }
    }
    //取消旧定时器，用原回调和间隔重建任务
    private static TimerTask rebuildTask(int timerId) {
        TimerTask task = null;
        // Returns null for an unknown id. The new task looks its holder up by id, so it uses the
        // fresh holder, not the cancelled one.
        if (tasks.containsKey(timerId)) {
            TaskHolder old = tasks.remove(timerId);
            old.timer.cancel();
            old.cancelled = true;

            TaskHolder holder = new TaskHolder();
            holder.callback = old.callback;
            holder.delayMillis = old.delayMillis;
            tasks.put(timerId, holder);

            task = createTask(holder.callback, holder.delayMillis, timerId);
        }
        return task;
    }



    private static TimerTask oneShot(final TimerTask task, final Integer key, final TaskHolder holder) {
        return new TimerTask() {
            @Override
            public void run() {
                task.run();
                // The two-argument remove deletes the entry only if it still maps to this holder,
                // so a holder put by resume under the same id survives.
                tasks.remove(key, holder);
                holder.timer.cancel();
            }
        };
    }

    private static TimerTask createTask(final TaskCallback cb, long delayMillis, final Integer taskId) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final TaskHolder holder = tasks.get(taskId);
                // Checked on the timer thread when the task fires; a callback already posted to
                // the Handler still runs.
                if (holder != null && !holder.cancelled) { //未被取消时才执行
                    //切换到主线程执行回调
                    mainHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            holder.callback.run();
                        }
                    });
                }
            }
        };
        return task;
    }

    /**
     * Ids not in the map are ignored, including 0.
     */
    private static void cancelTask(int timerId) {
        if (tasks.containsKey(timerId)) {
            TaskHolder holder = tasks.remove(timerId);
            holder.timer.cancel();
            holder.cancelled = true;
        }
    }
}
