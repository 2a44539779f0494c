/*
 * Extracts an invitation code from a text string and records it as a view statistic in the local
 * stats database through AdStatHelper. The whole body sits in one catch, so any parsing or storage
 * error is only printed.
 */
package com.pelverix.task.conf;

import com.core.sdk.core.Logger;

import analytics.AdStatHelper;

import app.stat.StatAction;
import app.stat.StatRecord;

import kit.StringUtil;

public class SaveInvitationCodeTask implements Runnable {

    private final String TAG = SaveInvitationCodeTask.class.getSimpleName();

    private final String invitationCode;

    public SaveInvitationCodeTask(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    @Override
    public void run() {
        try{
            // Empty input is logged and dropped before any parsing.
            if (StringUtil.isEmpty(invitationCode)) {
                Logger.e(TAG,"text is empty");
                return;
            }
            Logger.e(TAG,"text="+invitationCode);
            if(invitationCode.contains("")){
                String textNew=invitationCode.replace("","#").replace(":","#");
                String[] array = textNew.split("#");
                // After ':' has been turned into '#', the text must split into exactly two parts.
                // Any other count returns silently without a record.
                if (array.length != 2) {
                    return;
                }
                // The second part is the code. StringUtil.replaceTrim_R_N is applied to it before
                // it is stored as the invitationCode action parameter.
                String invitation_code = StringUtil.replaceTrim_R_N(array[1]);
                StatRecord statRecord = StatRecord.getNewInstance();
                statRecord.setPage("");
                statRecord.setTarget("");
                statRecord.setAction(StatAction.view.name());
                statRecord.addParamForAction("invitationCode",invitation_code);
                // The record is only queued in the local database here; this task does not upload
                // it.
                AdStatHelper.addToDB(statRecord);
                Logger.e(TAG,"run completed()=");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
