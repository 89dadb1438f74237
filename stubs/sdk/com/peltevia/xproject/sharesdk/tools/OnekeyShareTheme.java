// Stand-in for ShareSDK's one-key share theme (OnekeyShareTheme): not the real SDK.
package com.peltevia.xproject.sharesdk.tools;

public enum OnekeyShareTheme {
	/**
	 * ShareSDK also defines CLASSIC; only SKYBLUE exists here.
	 */
	SKYBLUE
}
