/*
 * Callback for a share's outcome: it receives the platform and the helper on success, and the
 * helper alone on failure.
 */
package app.download2;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.pelverix.activity.ShareHelper;

public interface ShareCallback
{
    public void onSuccess(SHARE_MEDIA platform, ShareHelper shareHelper);
    public void onFailed(ShareHelper shareHelper);
}
