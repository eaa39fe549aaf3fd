package com.galmeza.model;

import java.io.Serializable;

/**
 * 列表模型
 * 
 */
public final class AppListItem extends ResourceBase implements Serializable {
    public String name ;
    public String iconUrl ;
    public float recommend ;
    public String size ;
    public String categoryName ;
    public String recommendType ;
    public String recommendNumber ;
    public String unrecommendNumber ;
    public String versionName ;
    public String downloadNumber ;
    public String updateDate ;
    public String adText ;
    public String showType ;
    public String downloadControl ;
    public String downloadCount ;
    public String isMainAd ;
}
