/*
 * Measures elapsed time for debugging through static, synchronized state that every caller shares.
 * One reference start time anchors every logged offset; it is set by start(), or by the first
 * startTask() when none is set yet. startTask() records a named task under an increasing integer
 * key. endTask() with that key logs the offset from the reference time and the task's own
 * duration, then drops the task.
 */
package com.dalvinex.ver_id.util;

import android.util.Log;
import android.util.SparseArray;

public class Profiling {

    private static String TAG = "VerIDProfiling";
    private static SparseArray<Task> tasks = new SparseArray<>();
    private static int taskKey = 0;
    private static Long startTime;

    public synchronized static void start() {
        startTime = System.currentTimeMillis();
    }

    public synchronized static void logEvent(String eventName) {
        if (startTime != null) {
            long time = System.currentTimeMillis();
            long delta = time - startTime;
            Log.d(TAG, String.format("%d ms – %s", delta, eventName));
        }
    }
    public synchronized static int startTask(String name) {
        Task task = new Task(name);
        tasks.append(taskKey, task);
        if (startTime == null) {
            startTime = task.startTime;
        }
        // Returns the key before incrementing it, so the first task gets 0 and the next gets 1.
        return taskKey++;
    }

    public synchronized static void endTask(int key) {
        long time = System.currentTimeMillis();
        Task task = tasks.get(key);
        // Unknown or already ended keys are ignored without logging.
        if (task == null) {
            return;
        }
        Log.d(TAG, String.format("%d ms – %s (%d ms)", time - startTime, task.name, time - task.startTime));
        tasks.delete(key);
    }

    private static class Task {

        private final String name;
        private final long startTime;

        Task(String name) {
            this.name = name;
            startTime = System.currentTimeMillis();
        }
    }
}
