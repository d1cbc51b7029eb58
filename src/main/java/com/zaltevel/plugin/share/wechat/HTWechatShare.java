/*
 * Builds and sends WeChat share requests. initWithPars creates an IWXAPI, registers the "app_id"
 * and stores it in HTWechatHandler for HTShareWXEntryActivity. shareContent picks the scene from
 * shareTo and registers this instance with the handler. It then builds the field req from the
 * inherited share fields: text, then image, then webpage with a thumbnail, so a later branch
 * overwrites an earlier one. Requests that depend on a download are sent from worker threads, and
 * the rest at the end of shareContent. share and shareThumbImageData turn bitmaps into requests
 * with thumbnails.
 */
package com.zaltevel.plugin.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.zaltevel.plugin.share.HTBaseShare;
import com.zaltevel.plugin.share.tool.HTUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HTWechatShare extends HTBaseShare
{

    protected IWXAPI mWXApi;

    /**
     * Starts as the chat session; a shareTo other than the two WeChat values keeps the previous
     * scene.
     */
    protected int mScene = SendMessageToWX.Req.WXSceneSession;

    // longest side of the image thumbnail
    private final int THUMB_SIZE = 150;

    private Context mContext;

    /**
     * Written only by shareContent; the download threads send requests of their own.
     */
    SendMessageToWX.Req req = null;

    @Override
    public boolean initWithPars( Context context, Map<String, String> pars )
    {
        super.initWithPars(context, pars);
        Log.i("HTShare", "微信分享初始化");
        mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        HTWechatHandler.handler().setWXAppid(pars.get("app_id"));
        // registerApp runs twice, once inside this log message and once for the return value
        // below.
        Log.i("HTShare", "appid=" + pars.get("app_id") + ", register=" + mWXApi.registerApp(pars.get("app_id")));
        return pars.get("app_id") != null && mWXApi.registerApp(pars.get("app_id"));
    }

    @Override
    public boolean shareContent( Map<String, Object> contents, String shareTo )
    {
        super.shareContent(contents, shareTo);
        req = null;
        if ( !mWXApi.isWXAppInstalled() )
        {
            Toast.makeText(mContext, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ( shareTo.equals("wechat_timeline") )
            mScene = SendMessageToWX.Req.WXSceneTimeline;
        if ( shareTo.equals("wechat_session") )
            mScene = SendMessageToWX.Req.WXSceneSession;

        // Lets HTWechatHandler reach this instance when the entry activity reports the result.
        HTWechatHandler.handler().setShareInstance(this);
        // Text only: needs shareText and no image of any kind, so shareText "hi" alone gives a
        // WXTextObject request.
        if ( HTUtils.isNullOrEmpty(this.shareImageLocalPath) &&
            !HTUtils.isNullOrEmpty(this.shareText) &&
            this.shareImageData == null && HTUtils.isNullOrEmpty(this.shareImageURL) )
        {
            WXTextObject textObj = new WXTextObject();
            textObj.text = this.shareText;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = shareDescription;

            req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = mScene;
        }
        else if ( this.shareImageData != null || !HTUtils.isNullOrEmpty(this.shareImageURL) ||
            (!HTUtils.isNullOrEmpty(this.shareImageLocalPath) && HTUtils.isNullOrEmpty(this.shareLinkURL)) )
        {
            Log.i("HTShare", "分享图片");
            Bitmap imageBitmap = this.shareImageData;
            // The local path beats both a Bitmap and a URL: the decoded file replaces
            // shareImageData.
            if ( !HTUtils.isNullOrEmpty(this.shareImageLocalPath) )
            {
                Log.i("HTShare", "分享本地图片,path=" + this.shareImageLocalPath);
                this.shareImageData = BitmapFactory.decodeFile(this.shareImageLocalPath);
                if ( this.shareImageData != null )
                    req = share(this.shareImageData);
            }
            else if ( HTUtils.isNullOrEmpty(this.shareImageLocalPath) &&
                imageBitmap == null && !HTUtils.isNullOrEmpty(this.shareImageURL) )
            {
                Log.i("HTShare", "分享url图片");
                // The download runs off the main thread because Android forbids network access on
                // it; if it fails or decodes to null, nothing is sent.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            URL url = new URL(shareImageURL);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            InputStream in = conn.getInputStream();
                            shareImageData = BitmapFactory.decodeStream(in);
                            in.close();
                            Log.i("HTShare", "download finish！imageData=" + shareImageData);
                            if ( shareImageData != null )
                            {
                                // A local request, sent directly from the worker thread; the
                                // shared req field is not touched.
                                SendMessageToWX.Req req = share(shareImageData);
                                mWXApi.sendReq(req);
                            }
                        }
                        catch( IOException e )
                        {
                            e.printStackTrace();
                        }
                    }
                });
                Log.i("HTShare", "start downloading···");
                thread.start();
            }

            // A Bitmap without a local path; it beats an image URL, which is then not downloaded.
            if ( HTUtils.isNullOrEmpty(this.shareImageLocalPath) &&
                imageBitmap != null )
            {
                Log.i("HTShare", "分享Bitmap图片数据");
                req = share(imageBitmap);
            }
        }

        // Runs after the image branch and replaces req, so whenever a link URL is set, a webpage
        // message is built instead of an image message.
        if ( !HTUtils.isNullOrEmpty(this.shareLinkURL) )
        {
            Log.e("HTShare", "分享链接");

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareLinkURL;

            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;

            // A link needs a thumbnail from one of three sources; without one, nothing is sent.
            if ( shareThumbImageData == null &&
                HTUtils.isNullOrEmpty(shareThumbLocalPath) &&
                HTUtils.isNullOrEmpty(shareThumbImageURL) )
            {
                Toast.makeText(mContext, "请传入shareThumbImageData、shareThumbLocalPath、shareThumbImageURL任一格式的缩略图", Toast.LENGTH_SHORT).show();
                return false;
            }
            else if ( shareThumbImageData == null &&
                HTUtils.isNullOrEmpty(shareThumbLocalPath) &&
                !HTUtils.isNullOrEmpty(shareThumbImageURL) )
            {
                Log.i("HTShare", "shareThumbImageURL->" + shareThumbImageURL);
                // This thread builds its own request and sends it, so req is cleared for the final
                // send below.
                req = null;
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shareThumbImageData = getBitmap(shareThumbImageURL);
                        SendMessageToWX.Req req = shareThumbImageData(shareThumbImageData, msg);
                        if ( req != null )
                            mWXApi.sendReq(req);
                    }
                });
                thread.start();
            }
            else
            {
                // A thumbnail Bitmap takes precedence; the local file is decoded only when there
                // is none.
                if ( shareThumbImageData == null &&
                    !HTUtils.isNullOrEmpty(shareThumbLocalPath) )
                {
                    Log.i("HTShare", "shareThumbLocalPath->" + shareThumbLocalPath);
                    shareThumbImageData = BitmapFactory.decodeFile(shareThumbLocalPath);
                }
                req = shareThumbImageData(shareThumbImageData, msg);
            }
        }

        // when the thumbnail is downloaded, the request is sent from the download thread
        if ( req != null )
            mWXApi.sendReq(req);
        // False is returned on every path; the real outcome reaches HTWechatHandler through the
        // entry activity.
        return false;
    }

    private int max( int x, int y )
    {
        // Returns y on ties.
        return x <= y ? y : x;
    }

    private SendMessageToWX.Req share( Bitmap imageBitmap )
    {
        Bitmap thumbImageBitmap = null;
        this.shareImageData = imageBitmap;
        int width = this.shareImageData.getWidth();
        int height = this.shareImageData.getHeight();
        Log.e("HTShare", "width=" + width + ", height=" + height);
        int scaledWidth, scaledHeight;

        // Scales the longest side to 150 and keeps the aspect ratio: 600x300 becomes 150x75,
        // 300x600 becomes 75x150, and a square becomes 150x150.
        if ( width == max(width, height) )
        {
            scaledWidth = THUMB_SIZE;
            // Integer division truncates: 601x100 gives 15000/601 = 24.
            scaledHeight = height * THUMB_SIZE / width;
        }
        else
        {
            scaledHeight = THUMB_SIZE;
            scaledWidth = width * THUMB_SIZE / height;
        }

        // Only images whose longest side exceeds 150 get a thumbnail; otherwise null goes to
        // bmpToByteArray.
        if ( max(width, height) > THUMB_SIZE )
            thumbImageBitmap = Bitmap.createScaledBitmap(this.shareImageData, scaledWidth, scaledHeight, true);

        // The full image goes in the media object, and the scaled copy goes only in thumbData.
        WXImageObject imgObj = new WXImageObject(imageBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = HTWechatShareUtil.bmpToByteArray(thumbImageBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags each request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mScene;
        return req;
    }

    public SendMessageToWX.Req shareThumbImageData( Bitmap shareThumbImageData, WXMediaMessage msg )
    {
        // A thumbnail that could not be read or downloaded gives no request.
        if ( shareThumbImageData == null )
            return null;
        int width = shareThumbImageData.getWidth();
        int height = shareThumbImageData.getHeight();
        Log.e("HTShare", "width=" + width + ", height=" + height);

        // Only the width is checked, and the result is always 72x72 whatever the aspect ratio:
        // 200x100 becomes 72x72, while 50x300 is kept as it is.
        if ( width > 72 )
            shareThumbImageData =
                Bitmap.createScaledBitmap(shareThumbImageData, 72,
                    72, true);

        msg.thumbData = HTWechatShareUtil.bmpToByteArray(shareThumbImageData, false);
        // Only the scaled copy is recycled; a bitmap 72 or less in width is the caller's own.
        if ( width > 72 )
            shareThumbImageData.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());

        req.message = msg;
        req.scene = mScene;
        return req;
    }
}
