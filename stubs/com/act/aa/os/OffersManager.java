/*
 * Stand-in for the Youmi offer-wall SDK, an ad service that is not rebuilt here: it shows that the
 * wall was asked for.
 */
package com.act.aa.os;

import android.content.Context;
import android.widget.Toast;

public class OffersManager {
	private final Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void showOffersWall() {
		Toast.makeText(context, "Youmi offers wall", Toast.LENGTH_SHORT).show();
	}
}
