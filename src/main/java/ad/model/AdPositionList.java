/*
 * Keeps the ad positions configured for one slot and picks one at random in proportion to weight.
 * addAdvPos filters and de-duplicates entries into apLst, getAdvPosList hands out a sorted copy,
 * and calc walks that copy's running weight total to choose a position and its Adv_Type.
 */
package ad.model;

import com.pelverix.adt.SortAdvPosByPri;
import com.pelverix.adt.SortAdvPosByWeightDesc;
import com.yq.adt.Adv_Type;
import com.core.sdk.core.Logger;
import kit.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdPositionList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String TAG = AdPositionList.class.getSimpleName();

    public List<AdPosition> getAdvPosList() {
        // Returns null, not an empty list, when there are no entries. Otherwise it returns a copy
        // sorted with SortAdvPosByWeightDesc, so apLst keeps its own order.
        List<AdPosition> result = this.apLst != null && this.apLst.size() > 0 ? new ArrayList<AdPosition>(this
                .apLst) : null;
        if (result != null) {
            Collections.sort(result, new SortAdvPosByWeightDesc());
        }
        return result;
    }

    public List<AdPosition> getApLst() {
        return apLst;
    }

    /**
     * Sorts the passed list in place with SortAdvPosByPri and returns that same list.
     */
    public static List<AdPosition> sortLst(List<AdPosition> lst) {
        Collections.sort(lst, new SortAdvPosByPri());
        return lst;
    }

    private List<AdPosition> apLst;

    public static class CalcResult

    {
        private AdPosition advPos;

        private Adv_Type adv_type;

        public Adv_Type getAdv_type() {
            return adv_type;
        }

        public void setAdv_type(Adv_Type adv_type) {
            this.adv_type = adv_type;
        }

        public AdPosition getAdvPos() {
            return advPos;
        }

        public void setAdvPos(AdPosition advPos) {
            this.advPos = advPos;
        }

        /**
         * Gives Adv_Type.none with no position, the same shape calc returns for a slot with no
         * entries.
         */
        public static CalcResult empty() {
            CalcResult r = new CalcResult();
            r.setAdv_type(Adv_Type.none);
            r.setAdvPos(null);
            return r;
        }

    }

    /**
     * 按权重随机选出一个广告位
     */
    public CalcResult calc() {
        CalcResult r = new CalcResult();
        r.setAdv_type(Adv_Type.none);
        List<AdPosition> lst = this.getAdvPosList();
        if (lst == null || lst.size() == 0) {
            return r;
        }
        int totalWeight = 0;
        for (AdPosition ap : lst) {
            totalWeight = totalWeight + ap.getWeight();
        }

        AdPosition resultObj = null;
        Adv_Type adv_type = Adv_Type.none;

        // Math.random() lies in [0,1), so randValue runs from 1 to totalWeight. For example,
        // weights 5, 3 and 2 give a total of 10; randValue 1 to 5 picks the first, 6 to 8 the
        // second, and 9 or 10 the third.
        int randValue = (int) (Math.random() * totalWeight) + 1;
        int currWeight = 0;
        for (AdPosition ap : lst) {
            currWeight = currWeight + ap.getWeight();
            if (currWeight >= randValue) {
                resultObj = ap;
                String typeName = ap.getAdv_type_name();
                // adv_type_name must match a name that Adv_Type.valueOf accepts.
                adv_type = Adv_Type.valueOf(typeName);
                break;
            }
        }
        r.setAdvPos(resultObj);
        r.setAdv_type(adv_type);
        return r;
    }

    public void addAdvPos(AdPosition adPosition) {
        // Null positions and positions failing isValid are ignored without notice.
        if (adPosition != null && adPosition.isValid()) {

            if (apLst == null) {
                apLst = new ArrayList<AdPosition>();
            }

            boolean isExists = false;

            if (apLst.size() > 0) {
                for (AdPosition ap : apLst) {
                    // Ad ids are compared ignoring case. On a match the existing entry is kept,
                    // and a differing appId is only logged.
                    if (ap.getAdId().equalsIgnoreCase(adPosition.getAdId())) {
                        isExists = true;
                        String new_app_id = adPosition.getAppId();
                        String old_app_id = ap.getAppId();
                        if (StringUtil.isNotEquals(new_app_id, old_app_id)) {
                            Logger.e(TAG, "appId配置不一致，请检查。new_app_id=" + new_app_id + ",old_app_id=" + old_app_id);
                        }
                        break;
                    }
                }
            }

            if (!isExists) {
                // New entries go to the front, so apLst holds the most recently added entry first.
                apLst.add(0, adPosition);
            }

        }

    }

}
