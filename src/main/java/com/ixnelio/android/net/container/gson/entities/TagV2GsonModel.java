package com.ixnelio.android.net.container.gson.entities;

/**
 * Gson model of a "tagsv2" record.
 */
public class TagV2GsonModel {

    private long id;
    private String label;
    private String path;
    private boolean isRootParent;
    private boolean noChildren;
}
