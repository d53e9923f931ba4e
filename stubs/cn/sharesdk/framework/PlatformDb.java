/*
 * Stand-in for the sign-in SDK's record of the signed-in account, which is not rebuilt here.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId == null ? "" : userId;
	}
}
