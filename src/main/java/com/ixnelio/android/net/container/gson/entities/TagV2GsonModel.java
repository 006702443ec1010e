package com.ixnelio.android.net.container.gson.entities;

/**
 * Gson model of a "tagsv2" record. Nothing reads a tag's fields, so none are declared.
 */
public class TagV2GsonModel {
}
