/*
 * Turns bitmaps into the bytes that WeChat messages carry.
 */
package com.zaltevel.plugin.share.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class HTWechatShareUtil
{

    /**
     * The bitmap as PNG bytes, recycled afterwards when needRecycle is set; null gives null.
     */
    public static byte[] bmpToByteArray( Bitmap bmp, boolean needRecycle )
    {
        if ( bmp == null )
            return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if ( needRecycle )
            bmp.recycle();
        return output.toByteArray();
    }
}
