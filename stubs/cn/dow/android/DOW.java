/*
 * Stand-in for the Domob offer-wall SDK, an ad service that is not rebuilt here: it shows that the
 * wall was asked for.
 */
package cn.dow.android;

import android.content.Context;
import android.widget.Toast;

public class DOW {
	public static DOW getInstance(Context context) {
		return new DOW();
	}

	public void show(Context context) {
		Toast.makeText(context, "Domob offers wall", Toast.LENGTH_SHORT).show();
	}
}
