package com.ixnelio.android.net.container.gson.objects;

/**
 * A tree node for Gson: a value of type T and its child nodes. Nothing reads a node's value or
 * children, so neither is declared.
 */
public class TreeNodeGsonModel<T> {
}
