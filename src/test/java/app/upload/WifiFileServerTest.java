package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The Wi-Fi transfer server takes a multipart upload over loopback, lists it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class WifiFileServerTest {

    private WifiFileServer server;
    private final OkHttpClient http = new OkHttpClient();

    /** Lists and deletes the files of the upload folder, as the shelf does with its books. */
    private static class FolderCallback implements FileCallback {
        String uploaded;

        public String listFiles() {
            String[] names = new File(PathUtil.getUploadDir()).list();
            return names == null ? "[]" : "[\"" + String.join("\",\"", names) + "\"]";
        }

        public String getFilePath(String name) {
            return PathUtil.getUploadDir() + name;
        }

        public void onFileUploaded(String name, String path) {
            uploaded = name + "|" + path;
        }

        public void deleteFileByName(String name) {
            new File(PathUtil.getUploadDir() + name).delete();
        }
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void uploadListDelete() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new File(PathUtil.getUploadDir()).mkdirs();
        FolderCallback callback = new FolderCallback();
        server = new WifiFileServer("127.0.0.1", port, RuntimeEnvironment.getApplication());
        server.setCallback(callback);
        server.start();
        String base = "http://127.0.0.1:" + port;

        String page = call(new Request.Builder().url(base + "/").build());
        assertTrue(page.contains("name=\"newfile\""));

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("newfile", "book.txt", RequestBody.create(MediaType.parse("text/plain"), "第一章 雨\n"))
                .build();
        call(new Request.Builder().url(base + "/files").post(body).build());
        File stored = new File(PathUtil.getUploadDir() + "book.txt");
        assertEquals("第一章 雨\n", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
        assertEquals("book.txt|" + stored.getPath(), callback.uploaded);
        assertTrue(call(new Request.Builder().url(base + "/files").build()).contains("book.txt"));

        call(new Request.Builder().url(base + "/files/book.txt")
                .post(new FormBody.Builder().add("_method", "delete").build()).build());
        assertFalse(stored.exists());
        assertFalse(call(new Request.Builder().url(base + "/files").build()).contains("book.txt"));
    }

    private String call(Request request) throws Exception {
        try (Response r = http.newCall(request).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }
}
