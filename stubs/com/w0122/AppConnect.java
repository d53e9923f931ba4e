/*
 * Stand-in for the Waps offer-wall SDK, an ad service that is not rebuilt here: it shows that the
 * wall was asked for.
 */
package com.w0122;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	public static AppConnect getInstance(Context context) {
		return new AppConnect();
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "Waps offers wall", Toast.LENGTH_SHORT).show();
	}
}
