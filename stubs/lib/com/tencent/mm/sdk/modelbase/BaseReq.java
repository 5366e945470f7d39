/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request from WeChat
 * to the app. The stand-in never sends one (IWXAPI.handleIntent only passes responses on).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
