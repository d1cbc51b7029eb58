/*
 * Tests WeChat sharing: which request type each content builds (text, image or webpage), the scene
 * for each target, how thumbnails are picked and scaled, and how an errCode given to
 * HTShareWXEntryActivity becomes a callback. Each test installs WeChat, initializes it and starts
 * a local HTTP server that returns a PNG of the size named by its path, so URL images can be
 * fetched. Tests that use URLs poll with awaitSent, since those requests may arrive only after
 * shareContent returns.
 */
package com.zaltevel.plugin.share.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltevel.plugin.share.HTSharePlugin;
import com.zaltevel.plugin.share.ShareTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

public class HTWechatShareTest extends ShareTestBase {
    private HttpServer server;

    @Before
    public void setUpWechat() throws Exception {
        install("com.tencent.mm");
        HTSharePlugin.plugin().initPlugin(activity, pars("app_id", "wx42"), "wechat");
        // serves /WxH as a PNG of that size
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path "/600x300" loses its slash to give "600x300", which splits into 600 and
            // 300, so a 600x300 PNG is returned.
            String[] size = exchange.getRequestURI().getPath().substring(1).split("x");
            byte[] png = png(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            // The content length is sent before the body and must match the number of bytes
            // written.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port and the server thread after each test.
        server.stop(0);
    }

    @Test
    public void sharesAndReportsWechatsAnswer() {
        // A text-only share becomes a WXTextObject, and the wechat_session target picks the
        // session scene.
        share(content("text", "hi", "extend_key", "k1"), "wechat_session");

        SendMessageToWX.Req req = sent(0);
        assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", 0)).create();
        assertEquals(Arrays.asList("success wechat_session k1 分享完成"), heard);
    }

    @Test
    public void imageGivesImageRequestWithScaledThumbnail() throws Exception {
        // Thumbnails for image shares are asserted as: a 600x300 image_data gives 150x75 even with
        // a 72x72 thumb_image_url, a 300x600 file gives 75x150, a 100x50 image_data with a 600x600
        // image_url gives none, and a 600x600 image_url alone gives 150x150.
        share(content("image_data", bitmap(600, 300), "thumb_image_url", url(72, 72)), "wechat_timeline");
        share(content("image_local_path", file(300, 600)), "wechat_timeline");
        share(content("image_data", bitmap(100, 50), "image_url", url(600, 600)), "wechat_timeline");
        share(content("image_url", url(600, 600)), "wechat_timeline");

        // The assertions below assume the requests are recorded in the order they were shared.
        awaitSent(4);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent(0).scene);
        assertThumb(150, 75, sent(0));
        assertThumb(75, 150, sent(1));
        assertNull(sent(2).message.thumbData);
        assertThumb(150, 150, sent(3));
        for (int i = 0; i < 4; i++)
            assertTrue(sent(i).message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void linkGivesWebpageRequestWith72Thumbnail() throws Exception {
        // Link shares become WXWebpageObject requests whose thumbnail is 72x72 whatever the
        // source's size and shape: a 200x100 Bitmap, a 300x300 file or a 100x300 URL.
        share(content("link_url", "https://example.org/a", "title", "T", "image_data", bitmap(600, 300),
            "thumb_image_data", bitmap(200, 100)), "wechat_session");
        share(content("link_url", "https://example.org/b", "thumb_local_path", file(300, 300)), "wechat_session");
        share(content("link_url", "https://example.org/c", "thumb_image_url", url(100, 300)), "wechat_session");

        awaitSent(3);
        for (int i = 0; i < 3; i++)
        {
            // "abc".charAt(i) gives a, b and c in turn, so each request is matched to the link it
            // was shared with.
            assertEquals("https://example.org/" + "abc".charAt(i), ((WXWebpageObject) sent(i).message.mediaObject).webpageUrl);
            assertThumb(72, 72, sent(i));
        }
        assertEquals("T", sent(0).message.title);

        // A link with no thumbnail source shows a toast naming the three thumbnail keys and sends
        // nothing, so the count stays at 3.
        share(content("link_url", "https://example.org/d"), "wechat_session");
        assertEquals("请传入shareThumbImageData、shareThumbLocalPath、shareThumbImageURL任一格式的缩略图", ShadowToast.getTextOfLatestToast());
        assertEquals(3, WXAPIFactory.sentRequests.size());

        // A 50x50 thumbnail, already under 72, is sent unscaled, and the caller's own Bitmap must
        // not be recycled.
        Bitmap small = bitmap(50, 50);
        share(content("link_url", "https://example.org/e", "thumb_image_data", small), "wechat_session");
        assertFalse(small.isRecycled());
        assertThumb(50, 50, sent(3));
    }

    @Test
    public void unreadableImageFilesSendNothing() {
        // Makes Robolectric's BitmapFactory return null for a missing file instead of a
        // placeholder bitmap, so the sharer sees an unreadable image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        share(content("image_local_path", "/no/such.png"), "wechat_session");
        share(content("link_url", "https://example.org/a", "thumb_local_path", "/no/such.png"), "wechat_session");

        assertEquals(0, WXAPIFactory.sentRequests.size());
    }

    @Test
    public void notInstalledShowsToastAndSendsNothing() {
        // Removing the package installed in setUpWechat turns the install check against the share.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        share(content("text", "hi"), "wechat_session");

        assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WXAPIFactory.sentRequests.size());
    }

    @Test
    public void refusedAnswersReportFailure() {
        share(content("text", "hi", "extend_key", "k1"), "wechat_timeline");
        // errCode -2 is reported as ERR_USER_CANCEL and -4 as ERR_AUTH_DENIED; the identifier is
        // the target name, which tells timeline and session apart.
        Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", -2)).create();
        share(content("text", "hi", "extend_key", "k2"), "wechat_session");
        Robolectric.buildActivity(HTShareWXEntryActivity.class, new Intent().putExtra("errCode", -4)).create();

        assertEquals(Arrays.asList("failure wechat_timeline k1 ERR_USER_CANCEL",
            "failure wechat_session k2 ERR_AUTH_DENIED"), heard);
    }

    @Test
    public void imageUrlAfterTextDoesNotResendTheText() throws Exception {
        // A text share followed by an image_url share must send an image the second time, not the
        // earlier text again.
        share(content("text", "hi"), "wechat_session");
        share(content("image_url", url(300, 300)), "wechat_session");

        awaitSent(2);
        assertTrue(sent(1).message.mediaObject instanceof WXImageObject);
    }

    private void share(Map<String, Object> content, String target) {
        HTSharePlugin.plugin().shareContent(content, new String[] {target});
    }

    /**
     * Indexes follow the order in which requests were recorded.
     */
    private static SendMessageToWX.Req sent(int index) {
        return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(index);
    }

    private static void awaitSent(int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, then asserts the exact count, so extra
        // requests fail as well as missing ones.
        for (int i = 0; i < 100 && WXAPIFactory.sentRequests.size() < count; i++)
            Thread.sleep(50);
        assertEquals(count, WXAPIFactory.sentRequests.size());
    }

    private static void assertThumb(int width, int height, SendMessageToWX.Req req) {
        // Decodes the PNG thumbnail bytes; comparing "WxH" strings shows both sizes when the test
        // fails.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(width + "x" + height, thumb.getWidth() + "x" + thumb.getHeight());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The same PNG encoding serves both the HTTP server and file().
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String file(int width, int height) throws Exception {
        // Writes a real PNG to a temporary file and returns its path for image_local_path or
        // thumb_local_path.
        File file = File.createTempFile("share", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(width, height));
        }
        return file.getPath();
    }

    private String url(int width, int height) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + width + "x" + height;
    }
}
