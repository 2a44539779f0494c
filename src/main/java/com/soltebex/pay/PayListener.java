package com.soltebex.pay;

/**
 * The outcome of a payment; obj is the channel's message.
 */
public interface PayListener {

    void onPaySuc(Object obj);

    void onPayFail(Object obj);
}
