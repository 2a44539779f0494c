package aj;

/**
 * What an ad tracking call reports.
 */
public enum AdTrackingKind {
    view, click
}
