/*
 * One balance entry with public fields, where type 0 counts as profit and type 1 as expense;
 * getNumInfo renders num with the matching sign.
 */
package com.pelverix.model;

import android.text.TextUtils;

public class BalanceRecord {
    public int type; //0: 收益, 1: 支出
    public String name;
    public int num;
    public String createDate;

    public String getNumInfo() {
        String originNum = String.valueOf(num);
        return addNumPrefix(originNum);
    }

    public boolean isProfit() {
        return type == 0;
    }

    private String addNumPrefix(String originNum) {
        if (TextUtils.isEmpty(originNum)) {
            return "";
        }

        if (type == 0) {
            return "+" + originNum;
        } else if (type == 1) {
            return "-" + originNum;
        } else {
            // Any type other than 0 or 1 makes getNumInfo throw; with type 1 and num 20 the result
            // is -20.
            throw new IllegalArgumentException("invalid type");
        }
    }
}
