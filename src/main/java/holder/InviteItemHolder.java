package holder;

import android.content.Context;
import android.view.View;

/** The invite row under the name the invite screen uses; its ItemClickCallback is an InviteUserHolder.Listener. */
public class InviteItemHolder extends InviteUserHolder {

    public interface ItemClickCallback extends Listener {
    }

    public InviteItemHolder(View view, Context context, ItemClickCallback callback) {
        super(view, context, callback);
    }
}
