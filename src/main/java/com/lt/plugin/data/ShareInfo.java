/*
 * Holds the title and content text of an item to share.
 */
package com.lt.plugin.data;

public class ShareInfo {
    public String title;
    public String content;
}
