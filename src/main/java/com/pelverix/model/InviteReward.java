/*
 * Holds the reply to binding an invitation code: a nested status and message result plus the
 * amount credited. No setter or constructor assigns the fields, so they stay at null and 0.0
 * unless filled reflectively, e.g. by deserialization.
 */
package com.pelverix.model;

import java.io.Serializable;

/** The result of binding a mentor's invitation code, and the money received. */
public class InviteReward implements Serializable {

    private static final long serialVersionUID = 1L;

    private RewardResult result;
    private double money;

    public RewardResult getResult() {
        return result;
    }

    public double getMoney() {
        return money;
    }

    public static class RewardResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private int status;
        private String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
