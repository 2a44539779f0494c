/*
 * Serializable wrapper exposing one SecondaryTitle through a read-only getter.
 */
package ad.model;

import com.pelverix.model.SecondaryTitle;

import java.io.Serializable;

public class AdHolder implements Serializable{
    private static final long serialVersionUID = 1L;
    private SecondaryTitle ad;

    public SecondaryTitle getAd() {
        return ad;
    }
}
