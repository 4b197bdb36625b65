package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's exception (com.sina.weibo.sdk.exception.WeiboException): the app only reads its message. */
public class WeiboException extends RuntimeException {
}
