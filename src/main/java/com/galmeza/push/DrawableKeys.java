package com.galmeza.push;

/**
 * Names of the drawables that the screens look up through ResourceIds.
 */
public final class DrawableKeys {

    public static final String continueDownloadIcon = "ap_continue_download";

    public static final String defaultIcon = "ap_default_icon";

    public static final String defaultScreenshot = "ap_screenshot_default";

    public static final String freeDownloadIcon = "ap_free_download";

    public static final String screenshotBorder = "ap_screenshot_border";

    public static final String silentInstallIcon = "ap_silent_install";

    public static final String uuIcon = "ap_uu_icon";

}
