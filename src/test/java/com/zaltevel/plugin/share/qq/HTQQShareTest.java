/*
 * Tests QQ sharing through the plugin: the Bundle handed to Tencent for each target and content,
 * and how the answer delivered to onActivityResult becomes a listener callback. setUpQQ
 * initializes QQ before each test. The share helper sends one request and then runs the main
 * looper, so the parameters are in Tencent.sharedParams before they are read.
 */
package com.zaltevel.plugin.share.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.zaltevel.plugin.share.HTSharePlugin;
import com.zaltevel.plugin.share.ShareTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class HTQQShareTest extends ShareTestBase {

    @Before
    public void setUpQQ() {
        HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "1104"), "qq");
    }

    @Test
    public void sharesAndReportsQQsAnswer() {
        share("qq", "title", "T", "link_url", "https://example.org", "description", "D",
            "image_url", "https://example.org/a.png", "extend_key", "k1");

        Bundle params = Tencent.sharedParams.get(0);
        // title, link_url, description and image_url arrive as title, targetUrl, summary and
        // imageUrl; the "qq" target gives req_type 1 and cflag 2, while qzone gives cflag 1, as
        // the next test asserts.
        assertEquals("T https://example.org D https://example.org/a.png 1 2",
            params.getString("title") + " " + params.getString("targetUrl") + " " + params.getString("summary")
                + " " + params.getString("imageUrl") + " " + params.getInt("req_type") + " " + params.getInt("cflag"));
        // Request code 1 with RESULT_OK and no error_code extra is reported as success, with the
        // target and extend key of the pending share.
        HTSharePlugin.plugin().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("success qq k1 分享完成"), heard);
    }

    @Test
    public void qzoneAndLocalImageFollowTheContent() {
        // When both are given, the local path is sent as imageLocalUrl and no imageUrl is set.
        share("qzone", "image_local_path", "/sdcard/a.png", "image_url", "https://example.org/a.png");

        Bundle params = Tencent.sharedParams.get(0);
        assertEquals(1, params.getInt("cflag"));
        assertEquals("/sdcard/a.png", params.getString("imageLocalUrl"));
        assertFalse(params.containsKey("imageUrl"));
    }

    @Test
    public void cancelAndErrorAnswersReportFailure() {
        share("qq", "extend_key", "k1");
        // RESULT_CANCELED with null data counts as a cancel; RESULT_OK with an error_code extra
        // reports error_detail as the failure message.
        HTSharePlugin.plugin().onActivityResult(1, Activity.RESULT_CANCELED, null);
        share("qzone", "extend_key", "k2");
        HTSharePlugin.plugin().onActivityResult(1, Activity.RESULT_OK,
            new Intent().putExtra("error_code", -6).putExtra("error_detail", "网络错误"));

        assertEquals(Arrays.asList("failure qq k1 取消QQ分享", "failure qzone k2 网络错误"), heard);
    }

    @Test
    public void answerReachesOnlyTheActiveSharer() {
        share("qq", "extend_key", "k1");
        // Sharing to WeChat makes it the active sharer, so the QQ result that follows is not
        // reported, and WeChat has not answered yet.
        HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "wx42"), "wechat");
        HTSharePlugin.plugin().shareContent(content("text", "hi"), new String[] {"wechat_session"});
        HTSharePlugin.plugin().onActivityResult(1, Activity.RESULT_OK, new Intent());

        assertEquals("[]", heard.toString());
    }

    private void share(String target, Object... content) {
        HTSharePlugin.plugin().shareContent(content(content), new String[] {target});
        // Runs the main looper's pending tasks so the work the QQ share left there finishes before
        // the test reads the parameters.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
