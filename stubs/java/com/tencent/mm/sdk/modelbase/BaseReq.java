// Stand-in for the WeChat SDK (sign-in and payment host): base of all requests.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
