package com.pelverix.model;

import app.reader.BaseContent;

public class TextContent extends BaseContent {

    public TextContent(String content) {
        this.content = content;
    }

    /**
     * Every instance reports content type 1, text. The text is kept in the inherited content field.
     */
    @Override
    public int getContentType() {
        return 1;
    }

}
