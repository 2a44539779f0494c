// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): image content. Nothing is uploaded: the remote URL of a sent image is its local file.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;
    String remoteUrl;

    public EMImageMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public String toString() {
        return "image:" + localUrl;
    }
}
