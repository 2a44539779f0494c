/*
 * Groups a list of BalanceRecord entries with an isEnd flag, both public fields.
 */
package com.pelverix.model;

import java.util.ArrayList;

public class BalanceRecordPage {

    public ArrayList<BalanceRecord> infos;
    public boolean isEnd;
}
