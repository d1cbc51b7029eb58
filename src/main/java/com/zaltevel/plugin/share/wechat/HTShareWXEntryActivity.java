/*
 * Receives WeChat callbacks for shares. It creates an IWXAPI with the app id that
 * HTWechatShare.initWithPars stored in HTWechatHandler, and hands it the launching intent.
 * handleIntent then calls onResp, which reports the result to HTWechatHandler and finishes the
 * activity.
 */
package com.zaltevel.plugin.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HTShareWXEntryActivity extends Activity implements IWXAPIEventHandler
{

    private IWXAPI api;

    private String APP_ID;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        APP_ID = HTWechatHandler.handler().WXAppid;

        Log.i("HTShare", "微信appid=" + APP_ID);

        // Returns without creating api or finishing, so onNewIntent later skips every intent.
        if ( APP_ID == null || APP_ID.isEmpty() )
        {
            Toast.makeText(this, "微信appid为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        api = WXAPIFactory.createWXAPI(this, APP_ID, false);

        // handleIntent dispatches to onReq or onResp, with this activity as the handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest callback.
        setIntent(intent);
        if ( api != null )
            api.handleIntent(intent, this);
    }

    @Override
    public void onReq( BaseReq req )
    {
        switch(req.getType())
        {
            default:
                break;
        }
    }

    @Override
    public void onResp( BaseResp resp )
    {
        // Any other error code is not reported, but the activity still finishes.
        switch( resp.errCode )
        {
            case BaseResp.ErrCode.ERR_OK:
                HTWechatHandler.handler().shareSuccess(null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                HTWechatHandler.handler().shareFail("ERR_USER_CANCEL");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                HTWechatHandler.handler().shareFail("ERR_AUTH_DENIED");
                break;
        }

        finish();
    }
}
