/*
 * Receives a task's id and its result code from a background task.
 */
package com.belrefen.util.task;

public interface TaskCallback {
    void onResult(short tid, short result);

}
