/*
 * Stand-in for the WeChat SDK's request base class (the SDK is not served by any registry):
 * only what the plugin calls.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
