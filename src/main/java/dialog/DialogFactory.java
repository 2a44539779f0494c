package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

/** The app's dialogs: a plain AlertDialog whose back key can be handed to a listener. */
public class DialogFactory extends AlertDialog {

    /** Told of the back key; true when it handled it, so the dialog stays. */
    public interface BackKeyListener {
        boolean onBack();
    }

    /** The back-key listener under the name the settings screen uses. */
    public interface OnKeyDownBackListener extends BackKeyListener {
    }

    /** The back-key listener under the name the recharge screen uses. */
    public interface OnBackListener extends BackKeyListener {
    }

    private BackKeyListener backKeyListener;

    protected DialogFactory(Context context) {
        super(context);
    }

    public static AlertDialog create(Context context) {
        return new DialogFactory(context);
    }

    public void setOnKeyDownBackListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null && backKeyListener.onBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** An AlertDialog builder for the app's list dialogs. */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }
    }
}
