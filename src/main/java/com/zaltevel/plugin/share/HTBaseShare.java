/*
 * Holds one social platform's sharer, which HTSharePlugin creates by reflection, initializes once
 * with initWithPars and then calls through shareContent for each request. shareContent copies the
 * request map into protected fields for subclasses to read. The success and failure callbacks
 * report to the plugin singleton and then clear those fields. getBitmap fetches a remote image for
 * subclasses.
 */
package com.zaltevel.plugin.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HTBaseShare {
	public String 	identifier;
	public boolean 	isActive;
	public boolean 	isHaveText;
	public boolean 	isHaveImage;
	public boolean 	isHaveLinkURL;

	protected Context mContext;

	protected String 	shareTitle;
	protected String 	shareText;
	protected String 	shareDescription;
	protected Bitmap 	shareImageData;
	protected String 	shareImageURL;
	protected Bitmap 	shareThumbImageData;
	protected String 	shareThumbImageURL;
	protected String 	shareLinkURL;
	protected String 	shareImageLocalPath;
    protected String shareThumbLocalPath;

	protected String 	shareExtend;

	public void onNewIntent(Intent intent) {
		Log.i("HTShare", "HTBaseShare - onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("HTShare", "HTBaseShare - onActivityResult");
	}

	/**
	 * Only stores the context; the base version always returns false, which the plugin logs as a
	 * failed init while still keeping the instance.
	 */
	public boolean initWithPars(Context context,
								Map<String, String> pars) {
		mContext = context;

		return false;
	}

	public boolean shareContent(Map<String, Object> contents,
			String shareTo) {
		// Each value is cast to the type its key should hold, so a value of another type throws
		// ClassCastException; a missing key leaves its field null.
		shareTitle = ( (String) contents.get("title"));
		shareText = ( (String) contents.get("text"));
		shareDescription = ( (String) contents.get("description"));
		shareImageData = ( (Bitmap) contents.get("image_data"));
		shareImageURL = ((String) contents.get("image_url"));
		shareThumbImageData = ((Bitmap) contents.get("thumb_image_data"));
		shareThumbImageURL = ((String) contents.get("thumb_image_url"));
		shareLinkURL = ((String) contents.get("link_url"));
		shareImageLocalPath = ((String) contents.get("image_local_path"));
		shareThumbLocalPath = ((String) contents.get("thumb_local_path"));
		shareExtend = ( (String) contents.get("extend_key"));

		return false;
	}

	/**
	 * The plugin's listener reads identifier and shareExtend from this object, so it must be
	 * notified before destroy clears them.
	 */
	public void shareToSocialSuccess(Map<String, String> data) {
		Log.i("HTShare", "HTBaseShare -> shareToSocialSuccess");
		HTSharePlugin.plugin().shareToSocialSuccess(this, data);
		destroy();
	}

	public void shareToSocialFailure(String message) {
		Log.i("HTShare", "HTBaseShare -> shareToSocialFailure");
		HTSharePlugin.plugin().shareToSocialFailure(this, message);
		destroy();
	}

	private void destroy() {
		Log.i("HTShare", "HTBaseShare -> destroy()");
		shareTitle = null;
		shareText = null;
		shareDescription = null;
		shareImageData = null;
		shareImageURL = null;
		shareThumbImageData = null;
		shareThumbImageURL = null;
		shareLinkURL = null;
		shareImageLocalPath = null;
		shareExtend = null;
	}

	/**
	 * Opens the URL and decodes its stream on the calling thread; a malformed URL or an I/O error
	 * is printed and yields null, as does data BitmapFactory cannot decode.
	 */
	protected Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
