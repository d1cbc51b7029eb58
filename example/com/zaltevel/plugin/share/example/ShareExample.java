/*
 * Plays the Unity game's part, which is not rebuilt, under Robolectric, which plays Android; the
 * WeChat, QQ and Weibo apps are the stand-ins in stubs/. The game activity forwards its activity
 * results and new intents to the plugin, a listener prints each answer, and the game sets up the
 * three platforms and shares once to each. Where Android would, it starts the plugin's activities
 * with the apps' answers. Run: mvn -B -q -Pexample test
 */
package com.zaltevel.plugin.share.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zaltevel.plugin.share.HTSharePlugin;
import com.zaltevel.plugin.share.sina.HTSinaShareActiviy;
import com.zaltevel.plugin.share.wechat.HTShareWXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Running as a Robolectric test lets the plugin use real activities, intents and the package
 * manager on the JVM; playTheGame asserts nothing and only prints, so it fails only when a call
 * throws.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample
{

    /** The game's activity, forwarding to the plugin as the Unity player does. */
    public static class GameActivity extends Activity
    {
        @Override
        protected void onActivityResult( int requestCode, int resultCode, Intent data )
        {
            // Calling super first keeps the Activity's own handling; the plugin singleton then
            // receives the result, which is how the QQ answer given by callOnActivityResult in
            // playTheGame reaches the QQ sharer.
            super.onActivityResult(requestCode, resultCode, data);
            HTSharePlugin.plugin().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent( Intent intent )
        {
            super.onNewIntent(intent);
            // New intents go on to the plugin the same way, after the Activity's own handling.
            HTSharePlugin.plugin().onNewIntent(intent);
        }
    }

    @Test
    public void playTheGame() throws Exception
    {
        // setup() takes the activity through create, start and resume, so it can serve both as the
        // context for initPlugin and as the activity whose started activities are read back later.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Marks WeChat and Weibo as installed; the tests show that without them the WeChat sharer
        // only toasts and the Weibo activity toasts and finishes, sending nothing.
        for ( String app : new String[] {"com.tencent.mm", "com.sina.weibo"} )
        {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        // The listener is set before any share, so even the too-early failure below is printed.
        HTSharePlugin plugin = HTSharePlugin.plugin();
        plugin.setShareListener(new HTSharePlugin.HTShareListener()
        {
            public void onShareSuccess( HTSharePlugin.HTSharePluginObject object )
            {
                System.out.println("  game heard success: " + object.getIdentifier() + ", " + object.getExtendKey() + ", " + object.getMessage());
            }

            public void onShareFailure( HTSharePlugin.HTSharePluginObject object )
            {
                System.out.println("  game heard failure: " + object.getIdentifier() + ", " + object.getExtendKey() + ", " + object.getMessage());
            }
        });

        System.out.println("A share before WeChat is set up:");
        // WeChat is not set up yet, so the plugin rejects the request with its "not (fully)
        // configured" failure and prints null for the identifier and extend key.
        plugin.shareContent(map("text", "too early"), new String[] {"wechat_session"});

        // WeChat and QQ take "app_id", while Weibo takes "app_key".
        plugin.initPlugin(game, map("app_id", "wx_example_id"), "wechat");
        plugin.initPlugin(game, map("app_id", "100000"), "qq");
        plugin.initPlugin(game, map("app_key", "example_key"), "sina");

        System.out.println("Text to a WeChat chat:");
        plugin.shareContent(map("text", "我在游戏里得了100分", "extend_key", "score"), new String[] {"wechat_session"});
        printWechatRequest();
        // Building the entry activity with errCode 0 plays WeChat's reply; the tests show it
        // reports success with the target name and "score" as the extend key.
        Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", 0)).create();

        System.out.println("A link with a thumbnail to the WeChat timeline, which the player cancels:");
        plugin.shareContent(map("link_url", "https://example.org/invite", "title", "来玩吧", "description", "邀请好友",
            "thumb_image_data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "extend_key", "invite"),
            new String[] {"wechat_timeline"});
        // For a link the 200x200 thumbnail is sent scaled, as the tests show thumbnails for links
        // become 72x72, so the printed byte count is that of the scaled PNG.
        printWechatRequest();
        // errCode -2 is reported as a failure with the message ERR_USER_CANCEL.
        Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", -2)).create();

        System.out.println("A link to QQ:");
        plugin.shareContent(map("link_url", "https://example.org/invite", "title", "来玩吧", "description", "邀请好友",
            "image_url", "https://example.org/icon.png", "extend_key", "qq_invite"), new String[] {"qq"});
        // Runs the main looper's pending tasks before reading what QQ was handed, as
        // HTQQShareTest's share helper also does.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle params = Tencent.sharedParams.get(Tencent.sharedParams.size() - 1);
        for ( String key : params.keySet() )
            System.out.println("  QQ was handed " + key + "=" + params.get(key));
        // Goes through GameActivity.onActivityResult into the plugin; RESULT_OK with no error_code
        // extra is reported as success.
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, new Intent());

        System.out.println("Text with an image to Weibo:");
        // A real PNG on disk, because with no image Bitmap in the content HTSinaShare decodes
        // image_local_path with BitmapFactory.decodeFile.
        File image = File.createTempFile("screenshot", ".png");
        try ( FileOutputStream out = new FileOutputStream(image) )
        {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        plugin.shareContent(map("text", "看我的截图", "image_local_path", image.getPath(), "extend_key", "shot"), new String[] {"sina"});
        // HTSinaShare only asks Android to start HTSinaShareActiviy; Robolectric records that
        // intent instead of launching it, so the example creates the activity from it, and
        // creating it sends the message.
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<HTSinaShareActiviy> sender = Robolectric.buildActivity(HTSinaShareActiviy.class, started).create();
        WeiboMultiMessage message = WeiboShareSDK.sentMessages.get(WeiboShareSDK.sentMessages.size() - 1);
        // The byte count is that of the PNG that ImageObject.setImageObject encoded from the
        // decoded 320x240 file.
        System.out.println("  Weibo was handed text=" + message.textObject.text + ", image=" + message.imageObject.imageData.length + " bytes");
        // Weibo's answer arrives as a new intent to the sending activity; errCode 0 is success, 1
        // a cancel and 2 a failure.
        sender.newIntent(new Intent().putExtra("errCode", 0));
    }

    private static void printWechatRequest()
    {
        // Takes the most recent request, which is the one the preceding share sent.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        // A plain text share carries no thumbnail, so a null thumbData prints as 0 bytes.
        System.out.println("  WeChat was handed " + req.message.mediaObject.getClass().getSimpleName() + ", scene=" + req.scene
            + ", title=" + req.message.title + ", thumbnail=" + (req.message.thumbData == null ? 0 : req.message.thumbData.length) + " bytes");
    }

    /**
     * Reads arguments as key, value, key, value; the unchecked cast lets one helper build both the
     * String maps for initPlugin and the Object maps for shareContent. For example, map("text",
     * "a", "extend_key", "s") gives two entries, while an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> map( Object... keysAndValues )
    {
        Map<String, T> map = new HashMap<String, T>();
        for ( int i = 0; i < keysAndValues.length; i += 2 )
            map.put((String) keysAndValues[i], (T) keysAndValues[i + 1]);
        return map;
    }
}
