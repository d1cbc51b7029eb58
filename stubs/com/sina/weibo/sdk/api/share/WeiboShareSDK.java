/*
 * Stand-in for the Weibo SDK's factory; the Weibo app is not rebuilt. registerApp needs an app
 * key. Weibo counts as installed when the device's PackageManager knows com.sina.weibo. A message
 * sent to it is kept in sentMessages, where the example and tests read it. Weibo's answer is the
 * new intent of the activity that sent it, whose int extra "errCode" handleWeiboResponse turns
 * into a BaseResponse for onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {
    public static final List<WeiboMultiMessage> sentMessages = new CopyOnWriteArrayList<WeiboMultiMessage>();

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return appKey != null && !appKey.isEmpty();
            }

            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendRequest(Activity activity, WeiboMultiMessage message) {
                if (!registerApp() || !isWeiboAppInstalled())
                    return false;
                sentMessages.add(message);
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("errCode"))
                    return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("errCode", 0);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
