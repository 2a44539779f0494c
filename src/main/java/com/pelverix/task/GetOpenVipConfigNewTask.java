/*
 * Builds the list of VIP purchase products. loadVipConfigs() fetches them from a newly created
 * ReaderApi and filters them only for app type 3. defaultVipConfigs() offers a hard-coded set of
 * three plans built by createVipConfig().
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import app.device.DeviceInfo;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.VipProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>描述: <b>获取购买VIP的列表</p>
 */
public class GetOpenVipConfigNewTask extends BaseRoboAsyncTask<List<VipProduct>>{


    public GetOpenVipConfigNewTask(Context context){
        super(context);
    }

    @Override
    protected List<VipProduct> run() throws Exception {
        return loadVipConfigs();
    }

    protected List<VipProduct> loadVipConfigs() throws Exception {
        List<VipProduct> list=new ReaderApi().getVipConfig();
        // A null or empty list, and any app type other than 3, is returned untouched.
        if(list==null||list.size()<=0||DeviceInfo.getAppType()!=3){
            return list;
        }
        List<VipProduct> rList=new ArrayList<>();
        for(VipProduct vipProduct:list){
            // For app type 3, only products with config type 1 are kept, each with its annotation
            // blanked. For example, types [1,2,1] yield two products.
            if(vipProduct.getConfigType()==1){
                vipProduct.setAnnotation("");
                rList.add(vipProduct);
            }
        }
        return rList;
    }

    public List<VipProduct> defaultVipConfigs(){
        List<VipProduct> configs=new ArrayList<>();
        configs.add(createVipConfig(365,99.9f,"包年特权"));
        configs.add(createVipConfig(90,29.9f,"包季特权"));
        configs.add(createVipConfig(30,9.9f,"包月特权"));
        return configs;
    }

    private VipProduct createVipConfig(int count,double money,String title){
        VipProduct vipProduct=new VipProduct();
        vipProduct.setCount(count);
        vipProduct.setMoney(money);
        vipProduct.setTitle(title);
        // The defaults are marked config type 1, the same type the app-type-3 filter keeps.
        vipProduct.setConfigType(1);
        return vipProduct;
    }

}
