/*
 * Shared store link prefixes, each ending in an id parameter, and two image size values.
 */
package com.belnofen.mirror.magic.n;

public class Constants {
	public static String MARKET_LINK = "https://play.google.com/store/apps/details?id=";
	public static final String PLAY_LINK = "market://details?id=" ;

	 public static final  int sizeImgCreatePhoto =  200;
	 public static final  int sizeImgLoader = 300;

}
