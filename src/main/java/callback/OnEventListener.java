package callback;

import app.pay.PayRequest;

/**
 * A screen that takes pay requests from the EventBus.
 */
public interface OnEventListener {

    void onCallbackEvent(PayRequest payRequest);
}
