package mode;

/** Where a list is loaded from. */
public enum LoadMode {
    load_by_server, load_by_auto, load_by_file
}
