package com.pelverix.adt;

import ad.model.AdPosition;
import ad.model.AdPositionList;

import com.core.sdk.core.Logger;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;

/**
 * 调度类
 */
public class AdvProxyScheduler {

    private static final String TAG=AdvProxyScheduler.class.getSimpleName();

    private final AdvProxyByChapterPageV2 adHor;

    private final AdvProxyByChapterPageV2 adVer;

    private final List<AdPosition> totalLst;

    private String cur_adv_pri=null;

    public AdvProxyScheduler(AdvProxyByChapterPageV2 adHor,AdvProxyByChapterPageV2 adVer){
        this.adHor=adHor;
        this.adVer=adVer;
        AdPositionList apl= adHor.getAdvPosLst();
        this.totalLst= AdPositionList.sortLst(apl==null||apl.getApLst()==null?new ArrayList<AdPosition>():new ArrayList<AdPosition>(apl.getApLst()));
        if(totalLst.size()>0){
            cur_adv_pri= String.valueOf(totalLst.get(0).getPri());
        }
    }

    public AdvProxyByChapterPageV2 getAdvProxyByChapterPageV2(){
        AdvProxyByChapterPageV2 ap= getAdvProxy();
        if(ap==null){
            Logger.e(TAG,"getAdvProxyByChapterPageV2(),runnableProxy is null");
            return null;
        }
        if(ap==adHor){
            Logger.e(TAG,"getAdvProxyByChapterPageV2(),runnableProxy=横屏,cur_adv_pri="+cur_adv_pri);
        }else if(ap==adVer){
            Logger.e(TAG,"getAdvProxyByChapterPageV2(),runnableProxy=竖屏,cur_adv_pri="+cur_adv_pri);
        }
        return  ap;
    }

    /**
     * Returns null while cur_adv_pri is empty. A proxy whose priority string equals the current
     * one wins, and if both match, the pick is random.
     */
    private AdvProxyByChapterPageV2 getAdvProxy(){
        if(StringUtil.isEmpty(cur_adv_pri)) return null;
        String _adv_pri_hor= adHor.getCur_adv_pri();
        String _adv_pri_ver=adVer.getCur_adv_pri();
        if(cur_adv_pri.equalsIgnoreCase(_adv_pri_hor)&&cur_adv_pri.equalsIgnoreCase(_adv_pri_ver)){
            return ran();
        }
        if(cur_adv_pri.equalsIgnoreCase(_adv_pri_hor)){
            return adHor;
        }
        if(cur_adv_pri.equalsIgnoreCase(_adv_pri_ver)){
            return adVer;
        }
        // A proxy that has loaded nothing yet has no priority and is passed over.
        if(StringUtil.isEmpty(_adv_pri_ver)){
            if(StringUtil.isEmpty(_adv_pri_hor)) return null;
            cur_adv_pri=_adv_pri_hor;
            return adHor;
        }
        if(StringUtil.isEmpty(_adv_pri_hor)){
            cur_adv_pri=_adv_pri_ver;
            return adVer;
        }
        // When neither proxy matches, the higher numeric priority wins and becomes current. For
        // example, hor "3" and ver "5" picks adVer and sets cur_adv_pri to "5". Throws
        // NumberFormatException if either priority is not numeric.
        int val_adv_pri_hor=Integer.parseInt(_adv_pri_hor);
        int val_adv_pri_ver=Integer.parseInt(_adv_pri_ver);
        if(val_adv_pri_hor>val_adv_pri_ver){
            cur_adv_pri=_adv_pri_hor;
            return adHor;
        }else if(val_adv_pri_hor==val_adv_pri_ver){
            AdvProxyByChapterPageV2 runnableProxy= ran();
            if(runnableProxy==adHor){
                cur_adv_pri=_adv_pri_hor;
            }else{
                cur_adv_pri=_adv_pri_ver;
            }
            return runnableProxy;
        }else{
            cur_adv_pri=_adv_pri_ver;
            return adVer;
        }
    }

    /**
     * The value roll spans 1 to 101: odd picks adHor, even picks adVer. Rounding halves the chance of
     * the end values 1 and 101, so each proxy ends up at exactly 50%.
     */
    private  AdvProxyByChapterPageV2 ran(){
        long total=100;
        long roll= Math.round(Math.random()*total)+1;
        long parity=roll%2;
        if(parity==0){
            return adVer;
        }
        return adHor;
    }

}
