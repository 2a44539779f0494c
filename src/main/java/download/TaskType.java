package download;

/**
 * The kind of a transfer task: watchers follow the tasks of their kind.
 */
public enum TaskType {
    download, upload
}
