package app.pay;

import callback.EventBus;

/**
 * Hands pay requests to the live screens through the EventBus.
 */
public class PayDispatcher {
    private static final PayDispatcher INSTANCE = new PayDispatcher();

    public static PayDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(PayRequest request) {
        EventBus.getInstance().post(request);
    }
}
