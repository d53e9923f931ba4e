/*
 * Stand-in for the Miidi offer-wall SDK, an ad service that is not rebuilt here: with no Context
 * to show a Toast, it logs that the wall was asked for.
 */
package com.m0122;

import android.util.Log;

public class AdWall {
	public static void showAppOffers(Object listener) {
		Log.i("AdWall", "Miidi offers wall");
	}
}
