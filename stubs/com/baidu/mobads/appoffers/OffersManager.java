/*
 * Stand-in for the Baidu offer-wall SDK, an ad service that is not rebuilt here: it shows that the
 * wall was asked for.
 */
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.widget.Toast;

public class OffersManager {
	public static void showOffers(Context context) {
		Toast.makeText(context, "Baidu offers wall", Toast.LENGTH_SHORT).show();
	}
}
