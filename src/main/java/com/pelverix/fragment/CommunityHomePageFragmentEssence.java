/*
 * The same post feed as CommunityHomePageFragmentAll, but with type 0, which is set before the
 * parent's onViewCreated makes the first request.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;

public class CommunityHomePageFragmentEssence extends CommunityHomePageFragmentAll {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        type=0;
        super.onViewCreated(view, savedInstanceState);
    }
}
