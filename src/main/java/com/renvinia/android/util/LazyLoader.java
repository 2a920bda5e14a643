package com.renvinia.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its value to the callback on the main thread. A newer
 * task for the same key supersedes an older one, whose result is then dropped.
 */
public class LazyLoader<K, V> {

    public interface Task<V> {
        V returnValue();
    }

    public interface CompletionCallback<K, V> {
        void onComplete(K key, V value);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<K, Task<V>> mLatestTasks = new HashMap<>();

    public void lazyLoad(final K key, final Task<V> task, final CompletionCallback<K, V> callback) {
        synchronized (mLatestTasks) {
            mLatestTasks.put(key, task);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final V value = task.returnValue();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLatestTasks) {
                            if (mLatestTasks.get(key) != task) {
                                return;
                            }
                            mLatestTasks.remove(key);
                        }
                        callback.onComplete(key, value);
                    }
                });
            }
        });
    }
}
