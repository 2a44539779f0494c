/*
 * Serializable request body that carries a single ad position key, set through its only setter.
 */
package analytics;

import java.io.Serializable;

public class AdPositionRequest implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String advPos;

    public void setAdvPos(String advPos)
    {
        this.advPos = advPos;
    }
    
}
