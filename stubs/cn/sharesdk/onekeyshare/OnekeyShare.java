/*
 * Stand-in for the share SDK's share sheet, which is not rebuilt here: show() opens the system
 * share sheet (an ACTION_SEND chooser) with the title, the text and the url.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(send, title)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
