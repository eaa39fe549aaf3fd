package com.galmeza.push;

/**
 * Broadcast actions shared by the screens.
 */
public final class ActionConstants {

    /** Sent when a download's state changed, so that download buttons are drawn again. */
    public static final String refreshStateAction = "com.galmeza.action.REFRESH_STATE";

}
