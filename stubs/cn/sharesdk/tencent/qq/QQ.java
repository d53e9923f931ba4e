/*
 * Stand-in for the sign-in SDK's QQ platform name, which is not rebuilt here.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
