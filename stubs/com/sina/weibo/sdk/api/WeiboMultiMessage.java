/*
 * Stand-in for the Weibo SDK's message (the SDK is not served by any registry): a text and an
 * image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
