/*
 * Stand-in for the sign-in SDK's callback interface, which is not rebuilt here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
