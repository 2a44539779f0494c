package app.upload;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * A small HTTP server (NanoHTTPD underneath) that hands each request to serve(Session) and reports
 * to its listener whether it started (a start from another thread, once listening).
 */
public abstract class ResultCallback {

    public interface ServerListener {
        void onServerStarted(boolean success);
    }

    private final NanoHTTPD server;

    private ServerListener serverListener;

    public ResultCallback(String ip, int port) {
        server = new NanoHTTPD(ip, port) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                app.upload.Response r = ResultCallback.this.serve(new Session(session));
                return newChunkedResponse(r.status, r.mimeType, r.data);
            }
        };
    }

    public abstract Response serve(Session session);

    public void setServerListener(ServerListener serverListener) {
        this.serverListener = serverListener;
    }

    public void start() throws IOException {
        try {
            server.start();
        } catch (IOException e) {
            if (serverListener != null) serverListener.onServerStarted(false);
            throw e;
        }
        // Told from another thread, as a started service reports: its callers go on (close their popup) first.
        final ServerListener listener = serverListener;
        if (listener != null) new Thread(() -> listener.onServerStarted(true)).start();
    }

    public void stop() {
        server.stop();
    }
}
