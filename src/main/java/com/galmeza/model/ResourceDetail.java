/*
 * Describes one app detail and adds display, rating and screenshot data to the inherited package
 * fields. The DownloadModel detail constructor copies its name, icon, size and version fields into
 * a download request. toString prints both the local and the inherited fields.
 */
package com.galmeza.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 详情模型
 * 
 */
public final class ResourceDetail extends ResourceBase implements Serializable{
    public String appName ;
    public String iconUrl ;
    public String categoryId ;
    public String categoryName ;
    public String downloadNumber ;
    /**
     * The only float here, whereas the recommendation counts are kept as strings.
     */
    public float recommend ;
    public String desc ;
    public String updateInfo ;
    public String versionName ;
    /**
     * Copied into DownloadModel.totalSize unchanged, as a string.
     */
    public String size ;
    public String shareStr ;       //分享语
    public String recommendNumber ;
    public String unRecommendNumber ;
    /**
     * Raw ArrayList with no element type, so readers must cast each element.
     */
    public ArrayList screenShot ;
    public ArrayList screenShotSmall ;
    public String showType ;
    public String downloadControl;
    public String isMainAd;

    @Override
    public String toString() {
        return "ResourceDetail [appName=" + appName + ", iconUrl=" + iconUrl + ", categoryId=" + categoryId + ", categoryName=" + categoryName
                + ", downloadNumber=" + downloadNumber + ", recommend=" + recommend + ", desc=" + desc + ", update=" + updateInfo + ", versionName=" + versionName
                + ", size=" + size+ ", shareStr=" + shareStr+ ", recommendNumber=" + recommendNumber+ ", unRecommendNumber=" + unRecommendNumber
                + ", screenShot=" + screenShot+ ", screenShotSmall=" + screenShotSmall+ ", showType=" + showType+ ", downloadControl=" + downloadControl
                + ", is_Main_Ad="+isMainAd+", packageKey=" + packageKey + ", id=" + id + ", packageName=" + packageName + ", packageUrl=" + packageUrl
                + ", apkUrl=" + apkUrl + ", versionCode=" + versionCode + ", resType=" + resType + "]";
    }

}
