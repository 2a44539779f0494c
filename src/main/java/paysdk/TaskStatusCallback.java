package paysdk;

/**
 * Handed to a pay SDK to follow its pay tasks; the SDK reports through the methods of its own subtype.
 */
public interface TaskStatusCallback {
}
