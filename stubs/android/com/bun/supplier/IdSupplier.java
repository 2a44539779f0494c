// Stand-in for the MSA OAID SDK (com.bun, not served): the device ids.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
