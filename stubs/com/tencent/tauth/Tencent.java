/*
 * Stand-in for the QQ SDK's client; the QQ app is not rebuilt. shareToQQ keeps the Bundle it is
 * handed in sharedParams, where the example and tests read it. QQ answers through the game
 * activity's onActivityResult, which hands its data to onActivityResultData: RESULT_CANCELED is
 * onCancel, an int extra "error_code" other than 0 is onError (with the string extras
 * "error_message" and "error_detail"), and anything else is onComplete with the data's extras.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
    public static final List<Bundle> sharedParams = new CopyOnWriteArrayList<Bundle>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sharedParams.add(params);
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("error_code", 0),
                    data.getStringExtra("error_message"), data.getStringExtra("error_detail")));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
