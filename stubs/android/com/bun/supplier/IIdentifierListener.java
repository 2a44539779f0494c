// Stand-in for the MSA OAID SDK (com.bun, not served): receives the device ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
