/*
 * Single-method callback that is told whether an add succeeded.
 */
package ad.model;

public interface AddAfterCallback {
    void onAddAfter(boolean isAddSuccess);
}
