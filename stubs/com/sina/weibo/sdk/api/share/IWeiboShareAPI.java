/*
 * Stand-in for the Weibo SDK's API, which WeiboShareSDK creates.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, WeiboMultiMessage message);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
