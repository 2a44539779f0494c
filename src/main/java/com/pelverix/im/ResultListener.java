/*
 * Callback that hands back a result as a type string and a data string.
 */
package com.pelverix.im;

public interface ResultListener {
    void onResult(String type,String data);
}
