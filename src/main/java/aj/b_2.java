package aj;

/**
 * What an ad tracking call reports.
 */
public enum b_2 {
    view, click
}
