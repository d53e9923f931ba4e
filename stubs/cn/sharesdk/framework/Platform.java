/*
 * Stand-in for the sign-in SDK's platform (WeChat or QQ), which is not rebuilt here. It signs in
 * the account that a run or a test handed it with setAccount, standing for the user who
 * authorizes the app in WeChat or QQ; with no account handed, the user cancels.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private String accountUserId;
	private HashMap<String, Object> accountInfo;

	Platform(String name) {
		this.name = name;
	}

	/** The account on the phone that the user signs in with: its user id and user info. */
	public void setAccount(String userId, HashMap<String, Object> userInfo) {
		accountUserId = userId;
		accountInfo = userInfo;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		if (accountInfo == null) {
			listener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		db.userId = accountUserId;
		listener.onComplete(this, ACTION_USER_INFOR, new HashMap<>(accountInfo));
	}
}
