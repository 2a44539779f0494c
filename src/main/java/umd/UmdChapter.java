package umd;

/** A chapter of a UMD book: its title and its place (in characters) in the book's text. */
public class UmdChapter {

    public String title;
    public int offset;
    public int length;
}
