/*
 * Checks runtime permissions and, when any is missing, asks through a headless fragment that turns
 * the system's answer into one PermissionCallback call. The shared instance holds no request
 * state; each request keeps its permissions and callback on its own fragment, which removes itself
 * before calling back.
 */
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

/** Checks and asks for runtime permissions; the answer comes back through a PermissionCallback. */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();
    private static final int REQUEST_CODE = 0x5e;
    private static final String TAG = "permission_manager";

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** True when the app holds every one of the permissions. */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install, so nothing is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Asks for the permissions that are missing; granted at once when none is. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (checkPermissions(activity, permissions)) {
            if (callback != null) callback.onGranted();
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment f = new RequestFragment();
        f.permissions = permissions;
        f.callback = callback;
        fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
        // Runs the add at once so the fragment is attached before it asks; asking from a detached
        // fragment throws.
        fm.executePendingTransactions();
        f.requestPermissions(permissions, REQUEST_CODE);
    }

    /** A headless fragment that receives the system's answer. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            if (requestCode != REQUEST_CODE) return;
            String denied = null;
            // Takes the first refused one in the system's order: for {A, B, C} answered granted,
            // denied, denied, B is reported.
            for (int i = 0; i < results.length && denied == null; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) denied = perms[i];
            }
            // An empty answer with permissions asked counts as refusing the first one, so the
            // caller still hears back.
            if (results.length == 0 && permissions != null && permissions.length > 0) denied = permissions[0];
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            if (denied == null) {
                callback.onGranted();
            } else {
                callback.onDenied(denied);
            }
        }
    }
}
