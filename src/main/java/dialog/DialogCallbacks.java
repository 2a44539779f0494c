package dialog;

/** Holds the choice dialog's listener under the name some screens use. */
public class DialogCallbacks {

    /** See ChoiceClickListener.ChoiceDialogListener. */
    public interface ChoiceDialogListener extends ChoiceClickListener.ChoiceDialogListener {
    }
}
