package com.galmeza.push;

/**
 * Request keys, paths and setting keys of the push service.
 */
public final class PushConstants {

    // service paths, appended to the push-service domain
    public static String getPushPath = "getPush.do";
    public static String pushSettingPath = "getPushSetting.do";
    public static String getPushResourceListPath = "getResourceList.do";

    // request keys
    public static String lacKey = "lac";
    public static String cidKey = "cid";
    public static String mccKey = "mcc";
    public static String mncKey = "mnc";
    public static String latKey = "lat";
    public static String lonKey = "lon";
    public static String protocolVersionKey = "protocal_version";
    public static String localToggleKey = "local_toggle";

    // the settings-menu state kept in the airpush store
    public static String toggleKey = "setting_toggle";
    public static String toggleValueOne = "1";
    public static String toggleValueTwo = "2";

    // push settings answer keys
    public static String pushDelayTimeKey = "push_delay_time";
    public static String pushReceiveDaysKey = "push_receive_days";
    public static String pushReceiveNumberKey = "push_receive_number";
    public static String pushCheckPeriodKey = "push_check_period";
    public static String rmdOpenToggleKey = "rmd_open_toggle";
    public static String showSettingIconKey = "show_setting_icon";
}
