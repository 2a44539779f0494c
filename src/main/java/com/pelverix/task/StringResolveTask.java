/*
 * Resolves the given text to a share URL through the reader service; on failure the original text
 * is returned instead.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;

public class StringResolveTask extends BaseRoboAsyncTask
{
    private String text;

    public StringResolveTask(Context context,String text)
    {
        super(context);
        this.text=text;
    }

    @Override
    public Object run() throws Exception
    {
        return fetchText();
    }

    public String fetchText() throws Exception{
        // The input is the default, so any exception from the service falls back to the unchanged
        // text.
        String result=this.text;
        try{
            result=ReaderApi.getInstance().getShareUrl(this.text);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
