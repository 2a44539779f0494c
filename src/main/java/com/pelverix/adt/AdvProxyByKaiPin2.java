package com.pelverix.adt;

import ad.model.AdPosition;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yq.adt.impl.AbstractADCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The second splash strategy: the same waterfall as AdvProxyByKaiPin, but the positions are tried
 * in a weighted random order (a position of weight 6 comes first twice as often as one of weight
 * 3) instead of by priority.
 */
public class AdvProxyByKaiPin2 extends AdvProxyByKaiPin {

    public AdvProxyByKaiPin2(Activity act, AbstractADCallback callback, ViewGroup adParentContainer, TextView tvSkip) {
        super(act, callback, adParentContainer, tvSkip);
    }

    @Override
    protected List<AdPosition> sortLst(List<AdPosition> lst) {
        List<AdPosition> rest = new ArrayList<>(lst);
        lst.clear();
        while (!rest.isEmpty()) {
            int total = 0;
            for (AdPosition ap : rest) {
                total += Math.max(ap.getWeight(), 0);
            }
            int idx = 0;
            if (total > 0) {
                int r = (int) (Math.random() * total);
                while (r >= Math.max(rest.get(idx).getWeight(), 0)) {
                    r -= Math.max(rest.get(idx).getWeight(), 0);
                    idx++;
                }
            }
            lst.add(rest.remove(idx));
        }
        return lst;
    }
}
