// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): the error codes this stand-in reports.
package com.hyphenate.chat;

final class HyphenateErrors {
    static final int INVALID_USER_NAME = 101;
    static final int USER_NOT_LOGIN = 201;
    static final int FILE_NOT_FOUND = 401;
    static final int ATTRIBUTE_NOT_FOUND = 500;

    private HyphenateErrors() {
    }
}
