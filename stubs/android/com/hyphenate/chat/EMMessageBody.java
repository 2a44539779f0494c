// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): the content of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
