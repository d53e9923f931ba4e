/*
 * Stand-in for the Dianjoy offer-wall SDK, an ad service that is not rebuilt here: it shows that
 * the wall was asked for.
 */
package com.tiyanbaot;

import android.content.Context;
import android.widget.Toast;

public class DevInit {
	public static void showOffers(Context context) {
		Toast.makeText(context, "Dianjoy offers wall", Toast.LENGTH_SHORT).show();
	}
}
