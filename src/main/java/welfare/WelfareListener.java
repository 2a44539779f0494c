package welfare;

import com.pelverix.model.BuyInfo;
import com.pelverix.model.PrizeInfo;
import com.pelverix.model.SignInfo;

/** The host screen of the sign-in panels: their requests and the results of sign-in calls. */
public interface WelfareListener {

    void onEvent(WelfareEvent event);

    void onError(WelfareErrorType type, Exception e);

    void onRewardReceived(BuyInfo amountInfo);

    void onPrizeLoaded(PrizeInfo result);

    void onSignInfoLoaded(SignInfo info, boolean amount);
}
