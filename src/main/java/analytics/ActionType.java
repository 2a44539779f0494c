package analytics;

/** What the user did with a tracked target. */
public enum ActionType {
    click, view
}
