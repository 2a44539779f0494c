package com.pelverix.model;

/** The device's advertising ids (OAID, VAID, AAID) once the ids SDK reports them. */
public class DeviceIds {

    private String oaid;
    private String vaid;
    private String aaid;

    public synchronized String getOaid() {
        return oaid;
    }

    private static final DeviceIds INSTANCE = new DeviceIds();

    public static DeviceIds getInstance() {
        return INSTANCE;
    }

    public synchronized void bindValue(String oaid, String vaid, String aaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }
}
