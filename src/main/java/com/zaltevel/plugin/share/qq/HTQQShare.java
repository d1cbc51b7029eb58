/*
 * Shares to QQ or QZone through the Tencent SDK. initWithPars builds a Tencent instance from the
 * "app_id" parameter. shareContent picks the "cflag" scene from shareTo, builds a Bundle from the
 * inherited share fields through initParamsWithType, and posts shareToQQ on the SDK's main
 * handler. The SDK delivers the outcome through onActivityResult to shareListener, which reports
 * to the base class success and failure callbacks. initWithPars must run before shareContent, and
 * its context must be an Activity.
 */
package com.zaltevel.plugin.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltevel.plugin.share.HTBaseShare;
import com.zaltevel.plugin.share.tool.HTUtils;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

public class HTQQShare extends HTBaseShare
{

    /**
     * Static, so the most recent initWithPars call on any instance replaces the client for every
     * instance.
     */
    protected static Tencent mTencent;

    private Context mContext;

    // value passed as "cflag": 1 for QZone, 2 for QQ
    protected int mScene = 2;

    /**
     * shareContent resets this to 1 for both "qq" and "qzone", so on that path the title,
     * targetUrl and summary are always added and audio_url never is.
     */
    protected int shareType = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results reach the SDK, and even the base class, only while the inherited isActive flag
        // is set.
        if ( isActive )
        {
            super.onActivityResult(requestCode, resultCode, data);
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    IUiListener shareListener = new IUiListener()
    {
        @Override
        public void onError( UiError error )
        {
            // The SDK's errorDetail text becomes the failure message.
            shareToSocialFailure(error.errorDetail);
        }

        @Override
        public void onComplete( Object response )
        {
            Log.i("HTShare", "分享成功");
            // The response object is discarded, and success is reported with null.
            shareToSocialSuccess(null);
        }

        @Override
        public void onCancel()
        {
            shareToSocialFailure("取消QQ分享");
        }
    };

    @Override
    public boolean initWithPars( Context context, Map<String, String> pars )
    {
        super.initWithPars(context, pars);
        Log.i("HTShare", "QQ分享初始化，appid=" + pars.get("app_id"));
        mContext = context;
        // A missing app_id still reaches createInstance; the return value below is what reports it
        // to the caller.
        mTencent = Tencent.createInstance(pars.get("app_id"), context);

        // True only when an app_id was supplied and an instance exists.
        return pars.get("app_id") != null && mTencent != null;
    }

    @Override
    public boolean shareContent( Map<String, Object> contents, String shareTo )
    {
        super.shareContent(contents, shareTo);
        // Any other shareTo keeps the values from the previous call, which start as 1 and 2; a
        // null shareTo throws here.
        if ( shareTo.equals("qzone") )
        {
            shareType = 1;
            mScene = 1;
        }
        if ( shareTo.equals("qq") )
        {
            shareType = 1;
            mScene = 2;
        }

        if ( mTencent == null )
        {
            shareToSocialFailure("Tencent instance is null");
            return false;
        }

        final Bundle bundle = initParamsWithType(shareType);
        // The bundle is built on the calling thread, and only the SDK call is posted to the main
        // thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ((Activity)mContext, bundle, shareListener);
            }
        });
        // True means only that the request was posted; the real outcome arrives later through
        // shareListener.
        return true;
    }

    protected Bundle initParamsWithType( int type )
    {
        Bundle params = new Bundle();
        if ( type != 5 )
        {
            Log.i("HTShare", "QQ -> shareLinkURL=" + this.shareLinkURL);
            params.putString("title", this.shareTitle);
            params.putString("targetUrl", this.shareLinkURL);
            params.putString("summary", this.shareDescription);
        }

        // A local image path takes precedence: imageUrl is added only when there is no local path.
        if ( !HTUtils.isNullOrEmpty(this.shareImageLocalPath) )
        {
            Log.i("HTShare", "QQ -> shareImageLocalPath=" + this.shareImageLocalPath);
            params.putString("imageLocalUrl", this.shareImageLocalPath);
        }

        if ( HTUtils.isNullOrEmpty(this.shareImageLocalPath) && this.shareImageURL != null )
        {
            params.putString("imageUrl", this.shareImageURL);
        }


        params.putInt("req_type", type);

        params.putInt("cflag", mScene);

        // For type 2 the link URL is sent a second time as audio_url.
        if ( type == 2 )
            params.putString("audio_url", this.shareLinkURL);

        return params;
    }
}
