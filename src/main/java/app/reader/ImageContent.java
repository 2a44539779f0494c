package app.reader;

/** A picture in a chapter; content is the path of the image file. */
public class ImageContent extends BaseContent {

    public ImageContent(String path) {
        this.content = path;
    }

    @Override
    public int getContentType() {
        return 2;
    }
}
