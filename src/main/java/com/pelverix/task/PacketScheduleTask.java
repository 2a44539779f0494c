/*
 * Loads the GroupPacketSchedule for one group id through the injected ServerApi and returns it as
 * the task result.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.im.domain.GroupPacketSchedule;

/**
 * 获取抢红包时间段
 */
public class PacketScheduleTask extends BaseRoboAsyncTask {

    String groupId;

    public PacketScheduleTask(Context context, String groupId) {
        super(context);
        this.groupId = groupId;
    }

    /**
     * This field is filled by injection rather than the constructor, so loadPacketSchedule depends
     * on injection having run.
     */
    @Inject
    ServerApi packetService;


    @Override
    protected Object run() throws Exception {
        return loadPacketSchedule();
    }

    protected GroupPacketSchedule loadPacketSchedule() throws Exception {
        return packetService.loadSchedule(groupId);
    }
}
