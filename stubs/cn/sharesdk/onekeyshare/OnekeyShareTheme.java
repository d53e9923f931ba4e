/*
 * Stand-in for the share SDK's share-sheet themes, which is not rebuilt here.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
