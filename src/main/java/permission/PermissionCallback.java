package permission;

/** Told the outcome of a PermissionManager request. */
public interface PermissionCallback {
    void onGranted();

    /** The first permission refused. */
    void onDenied(String permission);
}
