/*
 * Mutable checked flag, set as an item's extra, that OpenVipGradeHolder reads to choose the
 * checked or unchecked background.
 */
package app.ui.holder;

public class GradeCheckState
{
    private boolean checked;

    public GradeCheckState(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
