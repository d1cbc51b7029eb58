/*
 * Links HTWechatShare to HTShareWXEntryActivity. HTWechatShare stores the app id and the share
 * that asked; the entry activity reads the app id and reports WeChat's answer, which goes on to
 * that share's success and failure callbacks.
 */
package com.zaltevel.plugin.share.wechat;

import java.util.Map;

public class HTWechatHandler
{

    private static HTWechatHandler mInstance = null;

    public String WXAppid;

    private HTWechatShare mShareInstance;

    public static HTWechatHandler handler()
    {
        if ( mInstance == null )
            mInstance = new HTWechatHandler();
        return mInstance;
    }

    public void setWXAppid( String appid )
    {
        WXAppid = appid;
    }

    public void setShareInstance( HTWechatShare share )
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
