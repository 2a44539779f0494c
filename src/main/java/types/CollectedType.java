package types;

/** The user's collected books as a book list source. */
public class CollectedType {
}
