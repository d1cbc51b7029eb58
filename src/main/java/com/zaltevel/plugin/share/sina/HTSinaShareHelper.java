/*
 * Links HTSinaShare to HTSinaShareActiviy. HTSinaShare stores the app key, the prepared message
 * and the share that asked; the activity caches its IWeiboShareAPI here and reports Weibo's
 * answer, which goes on to that share's success and failure callbacks.
 */
package com.zaltevel.plugin.share.sina;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.Map;

public class HTSinaShareHelper
{

    private static HTSinaShareHelper mInstance = null;

    private String mAppkey;

    private IWeiboShareAPI mWeiboShareAPI;

    private WeiboMultiMessage mWeiboMultiMessage;

    private HTSinaShare mShareInstance;

    public static HTSinaShareHelper getInstance()
    {
        if ( mInstance == null )
            mInstance = new HTSinaShareHelper();
        return mInstance;
    }

    public String getAppkey()
    {
        return mAppkey;
    }

    public void setAppkey( String appkey )
    {
        mAppkey = appkey;
    }

    public IWeiboShareAPI getWeiboShareAPI()
    {
        return mWeiboShareAPI;
    }

    public void setWeiboShareAPI( IWeiboShareAPI weiboShareAPI )
    {
        mWeiboShareAPI = weiboShareAPI;
    }

    public WeiboMultiMessage getWeiboMultiMessage()
    {
        return mWeiboMultiMessage;
    }

    public void setWeiboMultiMessage( WeiboMultiMessage message )
    {
        mWeiboMultiMessage = message;
    }

    public void setShareInstance( HTSinaShare share )
    {
        mShareInstance = share;
    }

    public void shareSuccess( Map<String, String> data )
    {
        if ( mShareInstance != null )
            mShareInstance.shareToSocialSuccess(data);
    }

    public void shareFail( String message )
    {
        if ( mShareInstance != null )
            mShareInstance.shareToSocialFailure(message);
    }
}
