// Stands in for Firebase Storage's StorageTask: a real play-services Task that runs one transfer
// on the storage executor and can be cancelled while it runs.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Has no pause, resume, progress or snapshot methods, unlike Firebase's StorageTask. Only the
 * methods below are overridden, so continueWith, continueWithTask, onSuccessTask and the Executor
 * or Activity forms of the complete and canceled listeners fall to Task's defaults, which throw
 * UnsupportedOperationException, where Firebase's task supports them.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    // The client's default for uploads and downloads: ten minutes.
    static final long MAX_RETRY_MILLIS = 600000L;

    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private volatile boolean canceled;

    /** Does the transfer on the storage executor; returns the result or throws the failure. */
    abstract ResultT run() throws Exception;

    void start(FirebaseStorage storage) {
        storage.executor.execute(() -> {
            // Like the service's client, a transient (I/O) failure is retried every second until
            // the retry time is spent or the task is cancelled; other failures end it at once.
            long deadline = System.currentTimeMillis() + MAX_RETRY_MILLIS;
            try {
                while (true) {
                    try {
                        ResultT result = run();
                        if (!canceled) {
                            source.trySetResult(result);
                        }
                        return;
                    } catch (IOException e) {
                        if (canceled || System.currentTimeMillis() >= deadline) {
                            source.trySetException(e);
                            return;
                        }
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                source.trySetException(e);
            } finally {
                finished();
            }
        });
    }

    void finished() {
    }

    boolean isCanceledFlag() {
        return canceled;
    }

    public boolean cancel() {
        if (source.getTask().isComplete()) {
            return false;
        }
        canceled = true;
        return source.trySetException(new StorageException(StorageException.ERROR_CANCELED,
                "The operation was cancelled."));
    }

    @NonNull @Override
    public Task<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    @NonNull @Override
    public Task<ResultT> addOnCanceledListener(@NonNull OnCanceledListener listener) {
        source.getTask().addOnFailureListener(e -> {
            if (canceled) {
                listener.onCanceled();
            }
        });
        return this;
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful() && !canceled;
    }
}
