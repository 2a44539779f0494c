/*
 * Serves a small HTTP file-transfer site on the given address: the page and static files come from
 * the app assets under wifi_send, while /files requests list, upload, download and delete files
 * through a FileCallback. serve routes each request by method and URI. The exact /files checks
 * come before the prefix /files checks, and anything unmatched falls back to asset lookup. Uploads
 * are moved from the parsed request's temporary file into the upload directory and then reported
 * through onFileUploaded. When no callback is set, listing returns an empty body and downloads
 * read from the JVM temp directory.
 */
package app.upload;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kit.StringUtil;

import org.zeroturnaround.zip.commons.FileUtils;
import com.pelverix.util.FileUtil;
import network.ResponseException;

public class WifiFileServer extends ResultCallback {

    /**
     * Asset folder prefix; request URIs start with '/', so webRoot + uri forms a path such as
     * wifi_send/style.css.
     */
    private String webRoot = "wifi_send";

    /**
     * May be null; without it, uploads are not announced, deletes do nothing, listing is empty and
     * downloads switch to the temp directory.
     */
    private FileCallback callback = null;

    Context context;

    public WifiFileServer(String ip, int port, Context context) {
        super(ip, port);
        this.context = context;
    }


    @Override
    public Response serve(Session session) {
        Method method = session.getMethod();
        String uri = session.getUri();
        System.out.println(method + " '" + uri + "' ");
        // The root URI serves wifi_send/index.html, and a missing asset gives a 404 page.
        if (uri.equals("/")) {
            AssetManager assets = context.getAssets();
            try {
                String newPath = webRoot + "/" + "index.html";
                InputStream inputStream = assets.open(newPath);
                return new Response(Response.Status.OK, "text/html", inputStream);
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
                return new Response(Response.Status.NOT_FOUND, "text/html", "ERROR404");
            }

        } else if (Method.POST.equals(method) && uri.equals("/files")) {
            // parseBody fills this map with the temporary file path for each uploaded form field,
            // while getParameters holds the client's file name under the same field name, newfile.
            Map<String, String> files = new HashMap<>();
            try {
                session.parseBody(files);
            } catch (IOException ioe) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (ResponseException re) {
                return new Response(re.getStatus(), "text/plain", re.getMessage());
            }
            Map<String, String> params = session.getParameters();
            String filePath = files.get("newfile");
            String fileName = params.get("newfile");
            String rootPath = PathUtil.getUploadDir();
            // Plain concatenation, so the upload directory is expected to end with a separator;
            // otherwise the target lands outside it and the containment check rejects the upload.
            String path = rootPath + fileName;
            try {
                File f = new File(path);
                // Refuses names that resolve outside the upload directory, such as one containing
                // ../, with the same error as a failed copy.
                if (!isInsideDir(new File(rootPath), f)) {
                    return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "文件复制失败");
                }
                File newFile = new File(filePath);
                // An existing target longer than 10 bytes is removed first so the move can take
                // its place.
                if (f.exists() && f.length() > 10) {
                    FileUtil.deleteFileByRename(f.getAbsolutePath());
                    FileUtil.deleteFile(f);
                }
                FileUtils.moveFile(newFile,f);
            } catch (IOException ioe) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "文件复制失败");
            }
            // The callback is told only after the move succeeded, with the client name and the
            // final path.
            if (null != callback) {
                callback.onFileUploaded(fileName, path);
            }

            System.out.println("" + fileName);
            return new Response(Response.Status.OK, "text/html", "");
        } else if (Method.POST.equals(method) && uri.startsWith("/files")) {
            // POST on /files/name: the form parameter _method=delete removes the named file
            // through the callback; any other _method value falls through to asset serving.
            HashMap<String, String> map = new HashMap<>();
            try {
                session.parseBody(map);
            } catch (IOException ioe) {
                return new Response(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (ResponseException re) {
                return new Response(re.getStatus(), "text/plain", re.getMessage());
            }
            Map<String, String> params = session.getParameters();
            String type = params.get("_method");
            if (type.equals("delete")) {
                String fileName = StringUtil.getFileName(uri);
                if (null != callback) {
                    callback.deleteFileByName(fileName);
                }
                return new Response(Response.Status.OK, "text/html", "");
            }
        } else if (Method.GET.equals(method) && uri.equals("/files")) {
            // Exact /files lists files as JSON from the callback, or returns an empty text/json
            // body without one.
            if (null != callback) {
                String json = callback.listFiles();
                return new Response(Response.Status.OK, "text/json", json);
            }
            return new Response(Response.Status.OK, "text/json", "");
        } else if (Method.GET.equals(method) && uri.startsWith("/files")) {
            // GET /files/name streams the file at the path the callback gives; a missing file
            // returns 404.
            String fileName = StringUtil.getFileName(uri);
            if (null != callback)//app
            {
                String path = callback.getFilePath(fileName);
                try {
                    InputStream inputStream = new FileInputStream(path);
                    return new Response(Response.Status.OK, "application/octet-stream", inputStream);
                } catch (FileNotFoundException e) {
                    return new Response(Response.Status.NOT_FOUND, "MIME_HTML", "ERROR404");
                }
            } else//test
            {
                // Without a callback, the name is looked up in the JVM temp directory.
                String filePath = System.getProperty("java.io.tmpdir") + "/" + fileName;
                System.out.println("下载文件路径:" + filePath);
                try {
                    InputStream inputStream = new FileInputStream(filePath);
                    return new Response(Response.Status.OK, "application/octet-stream", inputStream);
                } catch (Exception ex) {
                    return new Response(Response.Status.NOT_FOUND, "MIME_HTML", "ERROR404");
                }
            }
        }
        // Any other request is served from assets under webRoot, with the content type chosen from
        // the URI suffix; unknown suffixes become text/plain and a missing asset gives 404.
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(webRoot + uri);
            // Suffixes are matched without a dot, so /a.html and /a.htm both give text/html, and
            // /notes.txt gives text/plain.
            if (uri.endsWith("txt"))
                return new Response(Response.Status.OK, "text/plain", inputStream);
            else if (uri.endsWith("css"))
                return new Response(Response.Status.OK, "text/css", inputStream);
            else if (uri.endsWith("jpg"))
                return new Response(Response.Status.OK, "image/jpeg", inputStream);
            else if (uri.endsWith("png"))
                return new Response(Response.Status.OK, "image/png", inputStream);
            else if (uri.endsWith("gif"))
                return new Response(Response.Status.OK, "image/gif", inputStream);
            else if (uri.endsWith("html") || uri.endsWith("htm"))
                return new Response(Response.Status.OK, "text/html", inputStream);
            else
                return new Response(Response.Status.OK, "text/plain", inputStream);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
            return new Response(Response.Status.NOT_FOUND, "text/html", "ERROR404");
        }
    }

    public void setCallback(FileCallback callback) {
        this.callback = callback;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; the added trailing separator
     * keeps /data/upload from matching /data/upload2/x.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
