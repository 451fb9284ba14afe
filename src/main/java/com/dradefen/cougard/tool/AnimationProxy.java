/*
 * Integer codes 0 through 11 naming animation styles, with 0 meaning no animation. Because they
 * are plain ints, each value must stay distinct for any code that compares against them.
 */
package com.dradefen.cougard.tool;

public class AnimationProxy {
    public static final int ANIMATOR_NO_ANIMATION = 0;
    public static final int ANIMATOR_ORIENTATION_LEFT_RIGHT = 1;// 左右
    public static final int ANIMATOR_ORIENTATION_UP_DOWN = 2;// 上下
    public static final int ANIMATOR_ORIENTATION_DOWN_UP = 3;// 下上

    public static final int ANIMATOR_ORIENTATION_TURN_LEFT = 4; // 左轉
    public static final int ANIMATOR_ORIENTATION_TURN_RIGHT = 5; // 右轉
    public static final int ANIMATOR_ORIENTATION_LEFT_FADE = 6; // 向左淡入淡出
    public static final int ANIMATOR_ORIENTATION_FADE = 7; // 淡入淡出

    /**
     * Codes 8 to 11 continue the sequence for the exit, entry and fade-out styles their names
     * give.
     */
    public static final int ANIMATOR_ORIENTATION_RIGHT_OUT = 8;
    public static final int ANIMATOR_ORIENTATION_LEFT_IN = 9;
    public static final int ANIMATOR_ORIENTATION_RIGHT_LEFT = 10;
    public static final int ANIMATOR_ORIENTATION_FADE_OUT = 11;
}
