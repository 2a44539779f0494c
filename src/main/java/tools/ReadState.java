package tools;

/** The reader's reading state. */
public class ReadState {
}
