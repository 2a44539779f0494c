// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): a file shared in a group (only handed to listeners).
package com.hyphenate.chat;

public class EMMucSharedFile {
}
