// Stand-in for Umeng share (com.umeng.socialize, not served): nothing is shared and no one signs in; the content of a share.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {
    public String mText;
    public UMImage mMedia;
}
