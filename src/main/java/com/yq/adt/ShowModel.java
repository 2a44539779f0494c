/*
 * Pairs a NativeAdResponse with an Adv_Type, both replaceable through setters; adv_type stays null
 * until setAdv_type is called.
 */
package com.yq.adt;

public class ShowModel {

    private NativeAdResponse nar;

    public ShowModel(NativeAdResponse nar) {
        this.nar = nar;
    }

    public NativeAdResponse getNar() {
        return nar;
    }

    public void setNar(NativeAdResponse nar) {
        this.nar = nar;
    }

    public Adv_Type getAdv_type() {
        return adv_type;
    }

    public void setAdv_type(Adv_Type adv_type) {
        this.adv_type = adv_type;
    }

    private Adv_Type adv_type;
}
