// Stand-in for Play Core's task: it completes on the main looper, then calls its listeners.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every task succeeds: isSuccessful just mirrors completion and getException is always null,
 * whereas Play Core tasks can fail with an exception.
 */
public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();
    private boolean complete;
    private T result;

    /** A task that succeeds with result on the main looper. */
    public Task(T result) {
        handler.post(() -> {
            this.result = result;
            complete = true;
            for (OnCompleteListener<T> listener : listeners) {
                listener.onComplete(this);
            }
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            handler.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete;
    }

    public Exception getException() {
        return null;
    }

    public T getResult() {
        return result;
    }
}
