/*
 * Pairs an ADRunnable with the AdPosition it belongs to; the no-argument constructor leaves both
 * null until the setters are called.
 */
package com.pelverix.adt;

import ad.model.AdPosition;

import com.yq.adt.ADRunnable;

public class AdvItem {

    private ADRunnable adr;
    private AdPosition ap;

    public AdvItem(ADRunnable adr, AdPosition ap) {
        this.adr = adr;
        this.ap = ap;
    }
    
    public AdvItem() {
        super();
    }

    public ADRunnable getAdr() {
        return adr;
    }

    public void setAdr(ADRunnable adr) {
        this.adr = adr;
    }

    public AdPosition getAp() {
        return ap;
    }

    public void setAp(AdPosition ap) {
        this.ap = ap;
    }
}
