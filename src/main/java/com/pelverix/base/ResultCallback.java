package com.pelverix.base;

/**
 * Follows a task's lifecycle from outside it: BaseRoboAsyncTask.setTaskResultTempHandler hands it
 * the task's pre-execute, result, failure and end, on the UI thread.
 */
public interface ResultCallback<T> {

    void onPreExecute() throws Exception;

    void onSuccess(T result) throws Exception;

    void onException(Exception e) throws RuntimeException;

    void onFinally() throws RuntimeException;
}
