package paysdk;

/**
 * Handed to a pay SDK when it is set up; the SDK reports through the methods of its own subtype.
 */
public interface InitCallback {
}
