/*
 * Key codes the activity forwards through GalrovelJNI.sendMessage. They run from 701 to 711, apart
 * from the 0 and 1 purchase results and the 1000-plus redeem counts sent on the same channel.
 */
package com.galrovel.popstar.mitv;

public class Constant {

    /*
     * final-键值常数
     * */
    /**电源*/
    public static final int KEYCODE_POWER = 701;
    public static final int KEYCODE_HOME = 702;
    public static final int KEYCODE_BACK = 703;
    public static final int KEYCODE_MENU = 704;
    public static final int KEYCODE_VOLUME_DOWN = 705;
    public static final int KEYCODE_VOLUME_UP = 706;
    public static final int KEYCODE_DPAD_LEFT = 707;
    public static final int KEYCODE_DPAD_RIGHT = 708;
    public static final int KEYCODE_DPAD_UP = 709;
    public static final int KEYCODE_DPAD_DOWN = 710;
    public static final int KEYCODE_DPAD_OK = 711;

}
