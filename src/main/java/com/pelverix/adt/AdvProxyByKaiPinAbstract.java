package com.pelverix.adt;

import ad.model.AdPosition;
import ad.model.AdPositionList;

import com.yq.adt.Adv_Type;
import com.yq.adt.impl.ADBaseImpl;
import com.yq.adt.impl.BaseModel;
import com.yq.adt.impl.PresentModel;

import java.util.List;
import java.util.Map;

/**
 * Base of the splash ad proxies that GuideActivity drives: built, given the scene extras, asked
 * whether any ad could be built, then loaded.
 */
public abstract class AdvProxyByKaiPinAbstract extends ADBaseImpl {
    /** The extra a splash runnable gets, and its models carry: "全屏" (full screen) or "半屏" (half). */
    public static final String KP_AD_SIZE_TYPE_KEY = "KP_AD_SIZE_TYPE_KEY";
    private static final String HALF_SCREEN = "半屏";
    private static final String FULL_SCREEN = "全屏";
    private static final long TIME_OUT_MS = 5000;

    /** Added to every statistic this proxy reports. */
    protected Map<String, String> extraMap;

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    /** Whether at least one ad runnable was built, so load() can show something. */
    public abstract boolean isInited();

    /** How long the whole splash may take before it counts as failed. */
    protected long REQUEST_TIME_OUT() {
        return TIME_OUT_MS;
    }

    /** The order in which the splash positions are tried. */
    protected List<AdPosition> sortLst(List<AdPosition> lst) {
        return AdPositionList.sortLst(lst);
    }

    /** A model without the size extra counts as full screen. */
    public static boolean adIsFullScreen(PresentModel pm) {
        return pm == null || !HALF_SCREEN.equals(pm.get(KP_AD_SIZE_TYPE_KEY));
    }

    /** The statistics label of an ad: platform and size, e.g. "gdt_全屏". */
    public static String getTypeStr(Adv_Type advType, BaseModel model) {
        String size = model == null ? null : model.get(KP_AD_SIZE_TYPE_KEY);
        return (advType == null ? Adv_Type.none : advType).name() + "_" + (size == null ? FULL_SCREEN : size);
    }
}
