/*
 * One calendar day of sign-in state. The date is read-only while status and its description can be
 * changed after creation, and toString prints all three fields for logging.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A day of the sign-in calendar: status Signed, UnSigned or ComplementSign (may be signed late). */
public class SignDetail implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int status;
    private String statusDesc;

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * The status codes run from 1 to 3; an unset status stays 0, which matches none of them.
     */
    public static final int Signed = 1;
    public static final int UnSigned = 2;
    public static final int ComplementSign = 3;

    @Override
    public String toString() {
        return "SignDetail{date=" + date + ", status=" + status + ", statusDesc=" + statusDesc + "}";
    }
}
