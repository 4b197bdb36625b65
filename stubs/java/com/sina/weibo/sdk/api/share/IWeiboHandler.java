package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handler interfaces (com.sina.weibo.sdk.api.share.IWeiboHandler): the response part. */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
