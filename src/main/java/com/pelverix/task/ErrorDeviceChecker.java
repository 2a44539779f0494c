/*
 * Holds a fixed set of blocked device IDs in a static map and answers whether a given ID is
 * blocked, reporting each match as an analytics event. The static initializer fills the map once
 * when the class loads, and nothing in the class changes it afterwards.
 */
package com.pelverix.task;

import com.pelverix.base.SupperApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检查设备ID是否在错误设备列表中
 */
public class ErrorDeviceChecker implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The keys are the blocked IDs, and every value is "1", which is also the value sent with a
     * reported match.
     */
    private static HashMap<String, String> errorDeviceMap = new HashMap<>();

    private static HashMap<String, String> getErrorDeviceMap() {
        return errorDeviceMap;
    }

    static {
        List<String> deviceList = null;
        // The list only feeds the map and is cleared once copied.
        deviceList = new ArrayList<>();
        deviceList.add("1342b9ddd3ae8c089e467146d00f0d9f");
        deviceList.add("ecf6fded71bf88c38edfec893e6b55e3");
        deviceList.add("77e0722657eb47532facf6311b004459");
        deviceList.add("136f6ea8be2ae5671af2a95ffde8eaa5");
        deviceList.add("5d77109e90e55f242e6f1fe1ad5de0f9");
        deviceList.add("b200e6bf129766a0687520a9730fadf1");
        deviceList.add("d9c220382e9460745a12b7f1c5c6ca35");
        deviceList.add("ad2f748d2299b9aa5439b0b831cbfe1a");
        deviceList.add("2dfe641a793fc145a0b523aec95723c9");
        deviceList.add("3c56e5786fd131b9e19113e4a93cd073");
        deviceList.add("edb2cadc892b32388c9d3fa1a053ee93");
        deviceList.add("1d6fc10dde05a463b0f01ba6be8fa5b3");
        deviceList.add("dd9278123e41509459ddd98773eb1a28");
        deviceList.add("8a205378fb9eff352babc44c2418eccf");
        deviceList.add("d07f3e3beda75311ecac420c8e7505af");
        deviceList.add("d878a615b30df65c6e44516da8c28002");
        deviceList.add("a5de63d913d80ecbac93975c471f8234");
        deviceList.add("b8ded43c86cdcacbe3664d7a1cefa4cb");
        deviceList.add("a84d55347c5402b9dda310743b562c0e");
        deviceList.add("dd568edab0f5ed7a1a288715ca33621f");
        deviceList.add("4222ad5a7a294f0bf7ae071051718533");
        deviceList.add("2be717e384ab1be95effb18180e347f4");
        deviceList.add("b9fa0d8848c04310f70f4d5c2a3d3bbd");
        deviceList.add("b95e7066f5c44c78f71fcc257791fd04");
        deviceList.add("a545c207d511d7652df5c663a3b56281");
        deviceList.add("1d2f883fa246a1d6bc5c13275f2db85f");

        errorDeviceMap = new HashMap<>();
        for (String deviceid : deviceList) {
            errorDeviceMap.put(deviceid, "1");
        }
        deviceList.clear();
    }

    /**
     * An ID that StringUtil.isEmpty accepts counts as blocked and is not reported. A listed ID
     * returns true and sends an ERROR_DEVICE_ID_MAPS event mapping the ID to "1", with value 1.
     * Exceptions from reporting are swallowed, so the answer never depends on the analytics call.
     */
    public static boolean isBlockedDeviceId(String deivceId) {
        if (kit.StringUtil.isEmpty(deivceId)) return true;
        boolean isContains = errorDeviceMap.containsKey(deivceId);
        if (isContains) {
            try {
                if (getErrorDeviceMap().containsKey(deivceId)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(deivceId, getErrorDeviceMap().get(deivceId));
                    MobclickAgent.onEventValue(SupperApplication.getInstance(), "ERROR_DEVICE_ID_MAPS", map, 1);
                }

            } catch (Exception e) {
            }
        }
        return isContains;
    }

}
