/*
 * Receives extracted text in chunks through writeText; finish marks the end.
 */
package mobi;

public interface TextParseListener {

    public void writeText(String text) throws Exception;

    public void finish();

}
