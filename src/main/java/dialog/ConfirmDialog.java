package dialog;

/** Holds the confirm dialog's listener under the name some screens use. */
public class ConfirmDialog {

    /** See ConfirmDismissListener.ConfirmListener. */
    public interface ConfirmListener extends ConfirmDismissListener.ConfirmListener {
    }
}
