/*
 * Stand-in for the Dianru offer-wall SDK, an ad service that is not rebuilt here: it shows that
 * the wall was asked for.
 */
package com.yql.dr.sdk;

import android.content.Context;
import android.widget.Toast;

public class DRSdk {
	public static void showOfferWall(Context context, int type) {
		Toast.makeText(context, "Dianru offers wall", Toast.LENGTH_SHORT).show();
	}
}
