// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): connection events.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
