/*
 * Native bridge: Java polls commands and analytics events from the game and sends integer messages
 * and keyed data back.
 */
package com.galrovel.iap;

public class GalrovelJNI {
	
	public static native int getMessage();
	public static native void sendMessage(int msg);
	public static native void sendData(int key,String value);
	public static native int getEventState();
	public static native String getEventString();
	public static native String getLabelString();
}
