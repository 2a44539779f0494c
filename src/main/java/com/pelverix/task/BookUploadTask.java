/*
 * Uploads a local book file to the server as a multipart POST with progress reporting.
 * enqueueUpload picks the file, builds the task params and sends a TaskRequest naming this class
 * to the dispatcher. doInBackground then runs uploadBook, which reads those params back, hashes
 * the file, posts it with JWT headers and maps the returned BookStatus to a result or an
 * exception. Byte counts from the request body flow through reportProgress, which forwards only
 * changed percentages.
 */
package com.pelverix.task;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.BookStatus;
import com.pelverix.model.ApiResponse;
import com.pelverix.model.JwtApiRequest;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;
import com.core.sdk.core.DeviceCallback;
import download.DownloadListener2;
import download.DownloadTask;
import tasks.TaskRequest;
import download.TaskType;
import download.ThreadPoolConfig;
import app.api.ApiClient;
import app.response.ResponseHandler;
import app.upload2.ProgressListener;
import app.upload2.ProgressRequestBody;
import com.pelverix.util.FileUtil;
import kit.Md5Util;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;
import exception.ContentViolationException;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import download.DownloadTask.ProgressInfo;

public class BookUploadTask extends DownloadTask {

    /**
     * volatile, so a book set by one thread is visible to getBook callers on other threads.
     */
    private volatile Book book;

    @Override
    protected Object doInBackground() throws Exception {
        return this.uploadBook();
    }

    @Override
    public Object getExtraInfo() {
        return this.getBook();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.upload;
    }

    public Book getBook(){
        // Reads the my_book param on first use; returns null when there are no params or no book
        // in them.
        if(book==null){
            if(this.getParams()!=null){
                book=(Book) this.getParams().get("my_book");
            }
        }
        return book;
    }

    protected ApiResponse<BookStatus> uploadBook() throws Exception {
        Map<String, String> params = ApiClient.getDeviceInfoParams();
        Map<String, String> inParams = new HashMap<>();

        HashMap<String, Serializable> taskParams = this.getParams();
        if (taskParams != null) {
            book = (Book) taskParams.get("my_book");
        }
        // Every task param except file_path and my_book becomes a form field, so each must be a
        // String or the cast throws. As a result, bookUploadedUserID is sent under its own key and
        // also, when non-empty, as userId.
        if (taskParams != null && taskParams.size() > 0) {
            for (String key : taskParams.keySet()) {
                if (!key.equals("file_path") && !key.equals("my_book")) {
                    inParams.put(key, (String) taskParams.get(key));
                }
            }
        }

        // file_path must be present. Its file is hashed to MD5, and the hash is sent as the md5
        // field.
        String filePath = (String) this.getParams().get("file_path");
        File file = new File(filePath);
        String bookUploadedUserID = (String) this.getParams().get("bookUploadedUserID");
        String md5 = Md5Util.toMd5(file);
        if (StringUtil.isNotEmpty(bookUploadedUserID)) {
            inParams.put("userId", bookUploadedUserID);
        }
        inParams.put("md5", md5);
        // params merges device info with the form fields and feeds only the JWT header values, not
        // the form body.
        params.putAll(inParams);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody);

        for (String key : inParams.keySet()) {
            // A null value is sent as an empty string.
            requestBodyBuilder.addFormDataPart(key, inParams.get(key) == null ? "" : inParams.get(key));
        }

        String url = new JwtApiRequest("api/user/UserUpLoadBook").setUseJWT(true).getUrl();
        Request.Builder requestbuild = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(requestBodyBuilder.build(), new ProgressListener() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes, File file) {
                        reportProgress(currentBytes, totalBytes);
                    }
                }, file));

        Map<String, String> headers = ApiClient.buildHeaders(null);

        headers.putAll(ApiClient.getJwtCommonParam(params));

        for (String key : headers.keySet()) {
            requestbuild.addHeader(key, headers.get(key));
        }

        Response response = UrlParams.execute(requestbuild.build(), null);

        Type type = new TypeToken<ApiResponse<BookStatus>>() {
        }.getType();
        ApiResponse<BookStatus> responseObject = ResponseHandler.getDefaultInstance().handResposne(response, type);
        // A missing response object, missing data or a status other than 200 throws a plain
        // Exception.
        if (responseObject == null || responseObject.getData() == null || responseObject.getStatus() != 200)
            throw new Exception();

        BookStatus bookStatus = responseObject.getData();
        // BookStatus 1 counts as failure and 2 as a content violation; any other status returns
        // the response.
        if (bookStatus.getStatus() == 1) {
            throw new Exception();
        }

        if (bookStatus.getStatus() == 2) {
            throw new ContentViolationException();
        }

        return responseObject;
    }

    /**
     * Last percentage forwarded. Because it starts at 0, a 0% update is never sent.
     */
    private int lastProgress = 0;

    private void reportProgress(long currentBytes, long totalBytes) {
        ProgressInfo progressInfo = new ProgressInfo();
        progressInfo.setTaskId(getId());
        progressInfo.setTaskType(getTaskType());
        progressInfo.setCurrent(Long.valueOf(currentBytes).intValue());
        progressInfo.setTotal(Long.valueOf(totalBytes).intValue());
        // The percentage is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
        // Equal values are dropped, so per-chunk callbacks give at most one update per percent.
        int scale = (int) (progressInfo.getCurrent() * 100.0 / progressInfo.getTotal());
        progressInfo.setScale(scale);
        if (scale == lastProgress) {
            return;
        }
        lastProgress = scale;
        setProgress(progressInfo);
    }

    /**
     * 上传文件
     *
     * @param dispatcher
     * @param uploadProgressListener
     * @param book
     */
    public static <T> void enqueueUpload(DeviceCallback dispatcher, DownloadListener2<T> uploadProgressListener, Book book) {
        HashMap<String, Serializable> taskParams = new HashMap<>();
        String externalFilePath = com.pelverix.util.FileUtil.getBookFilePath(book);
        String tmpFilePath = book.getTmpImportFilePath();
        File file = null;
        // The book's own file path wins over its temporary import path. If neither exists, a toast
        // is shown and nothing is queued.
        if (FileUtil.fileExist(externalFilePath)) {
            file = new File(externalFilePath);
        } else {
            if (FileUtil.fileExist(tmpFilePath)) {
                file = new File(tmpFilePath);
            }
        }

        if (file == null) {
            ToastUtil.show(SupperApplication.getInstance(), "文件不存在");
            return;
        }
        String bookTitle = book.getBookTitle();
        // An empty title falls back to the file name, which then also appears in the task name.
        if (StringUtil.isEmpty(bookTitle)) {
            bookTitle = file.getName();
        }

        taskParams.put("bookId", book.getBookID());
        taskParams.put("bookTitle", bookTitle);
        taskParams.put("bookDesc", book.getBookDesc());
        taskParams.put("bookAuthor", book.getBookAuthor());
        taskParams.put("my_book", book);
        User user = UserManager.getCurrentUser();

        // The uploader id is added only for a logged-in user; uploadBook sends it on as userId.
        if (user != null) {
            taskParams.put("bookUploadedUserID", user.getUserID());
        }
        taskParams.put("file_path", file.getAbsolutePath());

        // The request is keyed by book id, names this class as the task to run and carries the
        // params and the progress watcher to the dispatcher.
        TaskRequest eventRecord = new TaskRequest(ThreadPoolConfig.LOCATION);

        eventRecord.setTaskId(book.getBookID());
        eventRecord.setTaskName("上传-" + bookTitle);
        eventRecord.setClazz(BookUploadTask.class);
        eventRecord.setOperatorFlags(22);


        eventRecord.setTaskFlags(16);

        eventRecord.setParams(taskParams);
        eventRecord.setMaxRetryCount(0);
        eventRecord.setWatcher(uploadProgressListener);
        dispatcher.sendEvent(eventRecord);
    }

}
