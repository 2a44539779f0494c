package tools;

/** Told of the reader's ad requests. */
public interface AdRequestListener {
}
