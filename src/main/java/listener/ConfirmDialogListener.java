package listener;

import dialog.ConfirmDismissListener;

/** Holds the confirm dialog's listener under the name the reader uses. */
public class ConfirmDialogListener {

    /** See ConfirmDismissListener.ConfirmListener. */
    public interface DismissListener extends ConfirmDismissListener.ConfirmListener {
    }
}
