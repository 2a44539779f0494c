/*
 * Empty type used as the tag type argument of group list items.
 */
package app.ui.holder;

public class CycleHolderTag {
}
