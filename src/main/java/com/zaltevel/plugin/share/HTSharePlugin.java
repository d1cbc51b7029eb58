/*
 * Routes share requests to platform sharers and reports results to a single listener. initPlugin
 * must run once per platform first: it maps the platform tag to a class name, instantiates that
 * class by reflection and registers it. shareContent validates the targets, folds each target name
 * to a platform key, marks the chosen sharer active and hands it the content. The sharer calls
 * back shareToSocialSuccess or shareToSocialFailure, which build an HTSharePluginObject for the
 * listener. Activity results and new intents are forwarded to every registered sharer.
 */
package com.zaltevel.plugin.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HTSharePlugin {

	/**
	 * Maps a platform key ("wechat", "qq", "sina") to its initialized HTBaseShare; values are
	 * typed Object and cast on every read.
	 */
	private HashMap<String, Object> mShareInstances = new HashMap<String, Object>();
	/**
	 * Maps a platform key to the class name createShareInstance loads; only these three keys can
	 * be initialized.
	 */
	private HashMap<String, String> mSupportSocials = new HashMap<String, String>();
	private HTShareListener mShareListener;

	private static HTSharePlugin mInstance = null;

	/**
	 * Created lazily on the first call; HTBaseShare callbacks reach the plugin through this, so
	 * the listener and instances must be set on this same object.
	 */
	public static HTSharePlugin plugin() {
		if (mInstance == null) {
			mInstance = new HTSharePlugin();
		}
		return mInstance;
	}

	public HTSharePlugin() {
		this.mSupportSocials.put("wechat",
            "com.zaltevel.plugin.share.wechat.HTWechatShare");
		this.mSupportSocials.put("qq", 
            "com.zaltevel.plugin.share.qq.HTQQShare");
		this.mSupportSocials.put("sina",
             "com.zaltevel.plugin.share.sina.HTSinaShare");
	}

	public void initPlugin(Context context, Map<String, String> options,
			String tag) {
		// Argument errors go through the listener with a null share, so nothing is reported if
		// setShareListener has not been called yet.
		if (options == null) {
			shareToSocialFailure(null, "初始化分享平台参数不能为空");
			return ;
		}
		if ((tag == null) || (tag.isEmpty())) {
			shareToSocialFailure(null, "初始化分享平台不能为空");
			return ;
		}

		createShareInstance(context, tag, options);
	}

	public void setShareListener(HTShareListener listener) {
		this.mShareListener = listener;
	}

	public boolean shareContent(Map<String, Object> contents,
			String[] toSocials) {
		if (contents == null) {
			shareToSocialFailure(null, "分享内容不能为空");
			return false;
		}

		if (this.mShareInstances == null) {
			shareToSocialFailure(null, "未初始化分享平台");
			return false;
		}

		if (!isValidSocial(toSocials)) {
			shareToSocialFailure(null, "分享的平台未(完全)配置");
			return false;
		}

		// Clears isActive on every sharer so that only the one picked below is active for this
		// request.
		Iterator<Object> iterator = this.mShareInstances.values()
				.iterator();
		while (iterator.hasNext()) {
			((HTBaseShare) iterator.next()).isActive = false;
		}

		// Target names fold to platform keys: "wechat_timeline" becomes "wechat" while identifier
		// keeps "wechat_timeline". isValidSocial already required every key to be registered, so
		// the first entry always matches and the method returns there with that sharer's result.
		for (String social : toSocials) {
			String socialKey = social;
			if ((social.equals("wechat_session"))
					|| (social.equals("wechat_timeline"))) {
				socialKey = "wechat";
			}
			if ((social.equals("qq")) || (social.equals("qzone"))) {
				socialKey = "qq";
			}

			HTBaseShare baseShare = (HTBaseShare) this.mShareInstances
					.get(socialKey);
			if (baseShare != null) {
				baseShare.identifier = social;
				baseShare.isActive = true;
				return baseShare.shareContent(contents, social);
			}
		}

		// Reached only for an empty toSocials array, after all sharers have been deactivated.
		return false;
	}

	private void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Unknown tags, unloadable classes and classes without an accessible no-argument constructor
	 * are reported by dialog, not through the listener. The class must extend HTBaseShare, or the
	 * cast below throws.
	 */
	private void createShareInstance(Context context, String identifier,
			Map<String, String> pars) {
		String clazz = this.mSupportSocials.get(identifier);
		if ((clazz == null) || (clazz.isEmpty())) {
			showAlertDialog(context, "配置错误", "不存在 identifier=" + identifier + "的类定义");
			return ;
		}

		Class<?> shareClass = null;
		try {
			shareClass = Class.forName(clazz);
		} catch (Exception e) {
		}
		if (shareClass == null) {
			showAlertDialog(context, "配置错误", "不支持" + clazz + "的分享");
			return ;
		}

		String errorMessage = null;
		Object instance = null;
		try {
			instance = shareClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		}
		if (instance == null) {
			showAlertDialog(context, "配置错误", "identifier=" + identifier + "配置有误，"
					+ errorMessage);
			return ;
		}

		HTBaseShare shareInst = (HTBaseShare) instance;
		// A false result is only logged and the instance is still registered; initializing the
		// same tag again replaces the earlier instance.
		if (!shareInst.initWithPars(context, pars)) {
			Log.e("HTShare", "identifier=" + identifier + "初始化失败");
		}

		this.mShareInstances.put(identifier, shareInst);
	}

	/**
	 * Uses the same name folding as shareContent and returns false as soon as one target has no
	 * registered sharer; an empty array passes.
	 */
	private boolean isValidSocial(String[] socials) {
		if (this.mSupportSocials != null) {
            for (String social : socials) {
                String socialKey = social;
                if ((social.equals("wechat_session"))
                        || (social.equals("wechat_timeline"))) {
                    socialKey = "wechat";
                }
                if ((social.equals("qq")) || (social.equals("qzone"))) {
                    socialKey = "qq";
                }
                HTBaseShare share = (HTBaseShare) this.mShareInstances
                        .get(socialKey);
                if (share == null) {
                    return false;
                }
            }

			return true;
		} else {
            return false;
        }
	}

	/**
	 * Reads identifier and shareExtend from the sharer, which HTBaseShare clears right after this
	 * returns; the message is fixed.
	 */
	protected void shareToSocialSuccess(HTBaseShare share,
			Map<String, String> data) {
		if (this.mShareListener != null) {
			HTSharePluginObject object = new HTSharePluginObject();
			object.setIdentifier(share.identifier);
			object.setExtendKey(share.shareExtend);
			object.setMessage("分享完成");
			this.mShareListener.onShareSuccess(object);
		}
	}

	protected void shareToSocialFailure(HTBaseShare share, String message) {
		if (this.mShareListener != null) {
			HTSharePluginObject object = new HTSharePluginObject();
			// share is null for failures raised before any platform is chosen
			object.setIdentifier(share != null ? share.identifier : null);
			object.setExtendKey(share != null ? share.shareExtend : null);
			object.setMessage(message);
			this.mShareListener.onShareFailure(object);
		}
	}

	/**
	 * Forwarded to every registered sharer, whether active or not.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator<Object> iterator = this.mShareInstances.values().iterator();
		while (iterator.hasNext()) {
			((HTBaseShare) iterator.next()).onActivityResult(requestCode, resultCode,
					data);
		}
	}

	public void onNewIntent(Intent intent) {
		Iterator<Object> iterator = this.mShareInstances.values().iterator();
		while (iterator.hasNext()) {
			((HTBaseShare) iterator.next()).onNewIntent(intent);
		}
	}

	/**
	 * Content-map keys read by HTBaseShare.shareContent; the two image-data entries must hold
	 * Bitmap values and the rest String.
	 */
	public static final String 	HTShareTitle 		= "title";
	public static final String 	HTShareText 		= "text";
	public static final String 	HTShareDescription 	= "description";
	public static final String 	HTShareImageData 	= "image_data";
	public static final String 	HTShareImageURL 	= "image_url";
	public static final String 	HTShareThumbImageData 	= "thumb_image_data";
	public static final String 	HTShareThumbImageURL 	= "thumb_image_url";
	public static final String HTShareLinkURL = "link_url";
	public static final String 	HTShareImageLocalPath 	= "image_local_path";
    public static final String 	HTShareThumbLocalPath 	= "thumb_local_path";

	public static final String 	HTShareToWechatSession 		= "wechat_session";
	public static final String 	HTShareToWechatTimeline 	= "wechat_timeline";
	public static final String HTShareToQQ = "qq";
	public static final String HTShareToQzone = "qzone";
	public static final String HTShareToSina = "sina";
	public static final String HTShareExtend = "extend_key";

	public static final String 	HTSocialWechat 	= "wechat";
	public static final String HTSocialQQ = "qq";
	public static final String HTSocialSina = "sina";

	/**
	 * Non-static inner class, so it is created through a plugin instance; it carries the target
	 * name, the request's extend_key value and a message.
	 */
	public class HTSharePluginObject {
		private String identifier;
		private String extendKey;
		private String message;

		public HTSharePluginObject() {
		}

		public String getIdentifier() {
			return this.identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public String getExtendKey() {
			return this.extendKey;
		}

		public void setExtendKey(String extendKey) {
			this.extendKey = extendKey;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public interface HTShareListener {
		public void onShareSuccess(
				HTSharePlugin.HTSharePluginObject object);

		public void onShareFailure(
				HTSharePlugin.HTSharePluginObject object);
	}
}
