/*
 * Tests Weibo sharing: the sharer asks Android for HTSinaShareActiviy, the share helper builds
 * that activity from the recorded intent, and creating it sends the message when Weibo is
 * installed. Weibo's answer comes in as a new intent to that activity; errCode 0 is asserted as
 * success, 1 as a user cancel and 2 as a failure, each carrying the share's extend key.
 */
package com.zaltevel.plugin.share.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.zaltevel.plugin.share.HTSharePlugin;
import com.zaltevel.plugin.share.ShareTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HTSinaShareTest extends ShareTestBase {

    @Before
    public void setUpSina() {
        HTSharePlugin.plugin().initPlugin(activity, pars("app_key", "wb7"), "sina");
    }

    @Test
    public void sharesAndReportsWeibosAnswer() {
        install("com.sina.weibo");
        // Given as image_data, the bitmap becomes the message's image, encoded to PNG bytes by
        // ImageObject.
        ActivityController<HTSinaShareActiviy> sender = share("text", "hello", "extend_key", "k1",
            "image_data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

        WeiboMultiMessage message = WeiboShareSDK.sentMessages.get(0);
        assertEquals("hello", message.textObject.text);
        assertNotNull(message.imageObject.imageData);
        // The answer goes to the activity that sent, which passes it through HTSinaShareHelper to
        // the sharer registered for this share.
        sender.newIntent(new Intent().putExtra("errCode", 0));
        assertEquals(Arrays.asList("success sina k1 分享完成"), heard);
    }

    @Test
    public void cancelAndFailAnswersReportFailure() {
        install("com.sina.weibo");
        // Each share gets its own activity and is answered before the next share starts, so each
        // failure carries its own extend key.
        share("text", "a", "extend_key", "k1").newIntent(new Intent().putExtra("errCode", 1));
        share("text", "b", "extend_key", "k2").newIntent(new Intent().putExtra("errCode", 2));

        assertEquals(Arrays.asList("failure sina k1 用户取消", "failure sina k2 分享失败"), heard);
    }

    @Test
    public void notInstalledShowsToastAndSendsNothing() {
        // Without com.sina.weibo installed, the activity shows a toast and finishes, and no
        // message is recorded.
        ActivityController<HTSinaShareActiviy> sender = share("text", "hello");

        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sender.get().isFinishing());
        assertEquals(0, WeiboShareSDK.sentMessages.size());
    }

    /** Shares through the plugin and starts the activity that the sharer asked Android for. */
    private ActivityController<HTSinaShareActiviy> share(Object... content) {
        HTSharePlugin.plugin().shareContent(content(content), new String[] {"sina"});
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Checks that the started intent targets HTSinaShareActiviy before building it, so a share
        // that started another activity fails here instead of later.
        assertEquals(HTSinaShareActiviy.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HTSinaShareActiviy.class, started).create();
    }
}
