/*
 * Base for the plugin tests: before each test it discards the plugin singleton, clears the
 * requests recorded by the three platform APIs, builds a fresh activity and registers a listener
 * that turns each callback into one line in heard. Subclasses call install to make a platform app
 * present, pars for a one-entry initPlugin map and content for share content.
 */
package com.zaltevel.plugin.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zaltevel.plugin.share.sina.HTSinaShareHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A fresh game activity and plugin for each test, with a listener that records what it hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShareTestBase {
	protected Activity activity;
	protected final List<String> heard = new ArrayList<String>();

	@Before
	public void startGame() throws Exception {
		// HTSharePlugin keeps its singleton in the private static field mInstance; setting it to
		// null by reflection makes plugin() build a new one, so sharers and the listener from an
		// earlier test do not carry over.
		Field plugin = HTSharePlugin.class.getDeclaredField("mInstance");
		plugin.setAccessible(true);
		plugin.set(null, null);
		// HTSinaShareHelper is also a process-wide singleton, and clearing its cached API keeps
		// one created in an earlier test from being reused.
		HTSinaShareHelper.getInstance().setWeiboShareAPI(null);
		// These lists are static and would keep filling across tests, so they are cleared and the
		// tests can index from 0.
		WXAPIFactory.sentRequests.clear();
		Tencent.sharedParams.clear();
		WeiboShareSDK.sentMessages.clear();

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each callback becomes "success" or "failure", the identifier, the extend key and the
		// message joined by spaces; for example, a QQ success with key k1 gives "success qq k1
		// 分享完成", and null parts print as "null".
		HTSharePlugin.plugin().setShareListener(new HTSharePlugin.HTShareListener() {
			public void onShareSuccess(HTSharePlugin.HTSharePluginObject object) {
				heard.add("success " + object.getIdentifier() + " " + object.getExtendKey() + " " + object.getMessage());
			}

			public void onShareFailure(HTSharePlugin.HTSharePluginObject object) {
				heard.add("failure " + object.getIdentifier() + " " + object.getExtendKey() + " " + object.getMessage());
			}
		});
	}

	/**
	 * Adds a bare PackageInfo to Robolectric's package manager, which is enough for the sharers'
	 * installed-app checks.
	 */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	protected static Map<String, String> pars(String key, String value) {
		Map<String, String> pars = new HashMap<String, String>();
		pars.put(key, value);
		return pars;
	}

	/**
	 * Takes alternating keys and values; an odd count throws on the missing value.
	 */
	protected static Map<String, Object> content(Object... keysAndValues) {
		Map<String, Object> content = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			content.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return content;
	}
}
