/*
 * Plain holder for a short app summary: id, name, icon, size, package name and download URL.
 */
package com.galmeza.model;

public final class ResourceInfo {
    public String id ;
    public String name ;
    public String iconUrl ;
    public String size ;
    public String packageName ;
    public String packageUrl ;
}
