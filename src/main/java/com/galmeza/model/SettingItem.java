package com.galmeza.model;

/**
 * One row of the settings list: the preference key (empty for a section header) and its label.
 */
public final class SettingItem {
    public String key ;
    public String name ;
}
