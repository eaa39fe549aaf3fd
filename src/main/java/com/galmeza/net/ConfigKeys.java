package com.galmeza.net;

/**
 * Configuration function keys and value constants.
 *
 */
public final class ConfigKeys {

    private static String VALUE_ONE = "1";

    private static String VALUE_TWO = "2";

    private static String VALUE_THREE = "3";

    private static String VALUE_FOUR = "4";

    /**
     * JSON field names that ResourceParser reads for all three resource shapes. Renaming one
     * changes what every parser picks up.
     */
    public static String downloadControlKey = "download_control";

    public static String downloadCountKey = "download_count";

    public static String isMainAdKey = "is_Main_Ad";

    public static String showTypeKey = "show_type";

}
