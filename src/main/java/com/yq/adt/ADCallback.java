package com.yq.adt;

import com.yq.adt.impl.AbstractADCallback;
import com.yq.adt.impl.PresentModel;

/**
 * The Class ADCallback.
 */
public abstract class ADCallback implements AbstractADCallback {

    /* (non-Javadoc)
     * @see com.yq.adt.impl.AbstractADCallback#onDisLike(com.yq.adt.impl.PresentModel)
     */
    @Override
    public void onDisLike(PresentModel model) {

    }

    /* (non-Javadoc)
     * @see com.yq.adt.impl.AbstractADCallback#onADExposed(com.yq.adt.impl.PresentModel)
     */
    @Override
    public void onADExposed(PresentModel model) {

    }

}
