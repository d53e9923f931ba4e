/*
 * Stand-in for the sign-in SDK's WeChat platform name, which is not rebuilt here.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
