/*
 * Checks HTSharePlugin's entry points: initPlugin for each platform name and its reports on bad
 * arguments, and the checks shareContent makes before handing a request to a sharer. Failures from
 * these checks reach the recording listener with null identifier and extend key, because no sharer
 * took part.
 */
package com.zaltevel.plugin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.zaltevel.plugin.share.sina.HTSinaShareHelper;
import com.zaltevel.plugin.share.wechat.HTWechatHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class HTSharePluginTest extends ShareTestBase {

	@Test
	public void initPluginSetsUpEachPlatform() {
		HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "wx42"), "wechat");
		HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "1104"), "qq");
		HTSharePlugin.plugin().initPlugin(activity, pars("app_key", "wb7"), "sina");

		// No alert dialog means all three platform names were recognized.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("wx42", HTWechatHandler.handler().WXAppid);
		assertEquals("wb7", HTSinaShareHelper.getInstance().getAppkey());
		// every target now passes the check, so the request reaches the WeChat sharer
		HTSharePlugin.plugin().shareContent(content("text", "hi"),
				new String[] {"wechat_timeline", "qzone", "sina"});
		// No failure is heard, and WeChat has not answered, so the list stays empty.
		assertEquals("[]", heard.toString());
	}

	@Test
	public void initPluginReportsBadArguments() {
		// A null parameter map and an empty platform name each give their own failure message, in
		// call order.
		HTSharePlugin.plugin().initPlugin(activity, null, "qq");
		HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "1104"), "");
		assertEquals(Arrays.asList("failure null null 初始化分享平台参数不能为空",
				"failure null null 初始化分享平台不能为空"), heard);

		// An unknown platform name shows an alert dialog titled "配置错误" instead of calling the
		// listener, so only the two earlier failures are heard.
		HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "1104"), "facebook");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("配置错误", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		assertEquals(2, heard.size());
	}

	@Test
	public void shareContentChecksTheRequest() {
		HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "wx42"), "wechat");

		assertEquals(false, HTSharePlugin.plugin().shareContent(null, new String[] {"wechat_session"}));
		// A single target that was never initialized, here qq, makes the whole request fail.
		assertEquals(false, HTSharePlugin.plugin().shareContent(content("text", "hi"),
				new String[] {"wechat_session", "qq"}));
		assertEquals(Arrays.asList("failure null null 分享内容不能为空",
				"failure null null 分享的平台未(完全)配置"), heard);
	}
}
