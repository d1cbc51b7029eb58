/*
 * Shares to Sina Weibo. initWithPars keeps the "app_key" parameter in HTSinaShareHelper.
 * shareContent prepares the helper's message from the inherited share fields, registers this
 * instance with the helper and starts HTSinaShareActiviy, which sends the message; the outcome
 * comes back through the helper's shareSuccess and shareFail.
 */
package com.zaltevel.plugin.share.sina;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.zaltevel.plugin.share.HTBaseShare;
import com.zaltevel.plugin.share.tool.HTUtils;

import java.util.Map;

public class HTSinaShare extends HTBaseShare
{

    @Override
    public boolean initWithPars( Context context, Map<String, String> pars )
    {
        super.initWithPars(context, pars);
        Log.i("HTShare", "微博分享初始化，appkey=" + pars.get("app_key"));
        HTSinaShareHelper.getInstance().setAppkey(pars.get("app_key"));
        return !HTUtils.isNullOrEmpty(pars.get("app_key"));
    }

    @Override
    public boolean shareContent( Map<String, Object> contents, String shareTo )
    {
        super.shareContent(contents, shareTo);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = this.shareText;

        // A Bitmap takes precedence; the local file is decoded only when there is none.
        Bitmap image = this.shareImageData;
        if ( image == null && !HTUtils.isNullOrEmpty(this.shareImageLocalPath) )
            image = BitmapFactory.decodeFile(this.shareImageLocalPath);
        if ( image != null )
        {
            message.imageObject = new ImageObject();
            message.imageObject.setImageObject(image);
        }

        HTSinaShareHelper.getInstance().setWeiboMultiMessage(message);
        HTSinaShareHelper.getInstance().setShareInstance(this);
        mContext.startActivity(new Intent(mContext, HTSinaShareActiviy.class));
        return true;
    }
}
