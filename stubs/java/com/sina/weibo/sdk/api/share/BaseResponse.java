package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's response (com.sina.weibo.sdk.api.share.BaseResponse). */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
