/*
 * Activity that sends a Weibo share that HTSinaShareHelper's singleton has already prepared.
 * onCreate reuses the helper's cached IWeiboShareAPI. If that is missing or fails to register, it
 * creates a new one from the helper's app key and caches it, or caches null on failure. It then
 * checks that the Weibo client is installed and sends the helper's multi-message. Weibo answers
 * through onNewIntent, which passes the intent to handleWeiboResponse. That calls onResponse,
 * which turns errCode into the helper's shareSuccess or shareFail.
 */
package com.zaltevel.plugin.share.sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class HTSinaShareActiviy extends Activity implements IWeiboHandler.Response
{

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        Log.i("HTSinaShareActiviy", "HTSinaShareActiviy -> onCreate");

        IWeiboShareAPI weiboShareAPI =  HTSinaShareHelper.getInstance().getWeiboShareAPI();
        // registerApp is called again even on a cached API, and a false result is treated the same
        // as having no API, which forces a rebuild.
        if (weiboShareAPI == null || !weiboShareAPI.registerApp())
        {
            // The dialog is shown only while a new API is created, and it is dismissed once
            // registerApp has returned its result.
            showProgressDialog("微博分享初始化中···");
            weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, HTSinaShareHelper.getInstance().getAppkey());
            boolean registerResult = weiboShareAPI.registerApp();
            if (registerResult)
            {
                HTSinaShareHelper.getInstance().setWeiboShareAPI(weiboShareAPI);
            }
            else
            {
                // Clearing the cached API means the next launch of this activity tries the whole
                // setup again.
                weiboShareAPI = null;
                HTSinaShareHelper.getInstance().setWeiboShareAPI(null);
            }
            Log.i("HTShare", "weiboShareAPI.registerApp()=" + registerResult);
        }
        // Safe to reach when no dialog was shown, because dismissProgressDialog checks for null.
        dismissProgressDialog();

        if (weiboShareAPI == null)
        {
            Toast.makeText(this, "微博API未初始化成功", Toast.LENGTH_SHORT).show();
            // The activity ends here without calling shareSuccess or shareFail on the helper.
            finish();
        }
        else if (!weiboShareAPI.isWeiboAppInstalled())
        {
            Toast.makeText(this, "未安装微博客户端", Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // The result comes back later as a new intent, handled in onNewIntent.
            weiboShareAPI.sendRequest(this, HTSinaShareHelper.getInstance().getWeiboMultiMessage());
        }
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent(intent);
        IWeiboShareAPI weiboShareAPI =  HTSinaShareHelper.getInstance().getWeiboShareAPI();
        // If the cached API was cleared in the meantime, the response is dropped.
        if (weiboShareAPI != null)
            weiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result ends this activity.
        finish();
        Log.e("HTShare", "onActivityResult");
    }

    @Override
    public void onResponse( BaseResponse baseResp )
    {
        Log.i("HTShare", "onResponse");
        // 0: success, 1: cancelled, 2: failed
        switch (baseResp.errCode)
        {
            case 0:
                HTSinaShareHelper.getInstance().shareSuccess(null);
                break;
            case 1:
                HTSinaShareHelper.getInstance().shareFail("用户取消");
                break;
            case 2:
                HTSinaShareHelper.getInstance().shareFail("分享失败");
                break;
        }
    }

    private void showProgressDialog( String msg )
    {
        // Closes any dialog still open, so only one is ever showing.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        // The user cannot close the dialog, either by tapping outside it or with the back key.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if ( mProgressDialog != null )
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
