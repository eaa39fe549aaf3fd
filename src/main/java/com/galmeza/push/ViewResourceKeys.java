package com.galmeza.push;

/**
 * Names of the view ids that the screens look up through ResourceIds.
 */
public final class ViewResourceKeys {

    public static final String appAdText = "ap_app_ad_text";

    public static final String appIcon = "ap_app_icon";

    public static final String appName = "ap_app_name";

    public static final String appSize = "ap_app_size";

    public static final String appVersion = "ap_app_version";

    public static final String deleteBtnId = "ap_delete_btn_id";

    public static final String groupListItemText = "ap_group_list_item_text";

    public static final String hButtonState = "ap_h_button_state";

    public static final String hButtonStateId = "ap_h_button_state_id";

    public static final String imgStateId = "ap_img_state_id";

    public static final String labelAppName = "ap_label_app_name";

    public static final String menuContainerId = "ap_menu_container_id";

    public static final String menuItemId = "ap_menu_item_id";

    public static final String progressId = "ap_progress_id";

    public static final String progressbarLoading = "ap_progressbar_loading";

    public static final String quitConfirmId = "ap_quit_confirm_id";

    public static final String quitWaitId = "ap_quit_wait_id";

    public static final String resourceIcon = "ap_resource_icon";

    public static final String spaceId = "ap_space_id";

    public static final String tracks = "ap_tracks";

    public static final String tvStateId = "ap_tv_state_id";

}
