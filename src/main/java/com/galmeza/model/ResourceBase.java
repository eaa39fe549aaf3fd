/*
 * Base for list and detail items, holding the package identity (name and versionCode) and the URLs
 * that the download models copy.
 */
package com.galmeza.model;

import java.io.Serializable;

/**
 * 列表对象和详情对象的基类
 * 
 */
public class ResourceBase implements Serializable{
    public String id ;
    public String packageName ;
    public String packageUrl ;//下载地址
    public String apkUrl ;
    public int versionCode ;
    public String resType ;
    public String packageKey ;
}
