package com.ixnelio.android.net.container.gson.objects;

import java.util.List;

/**
 * A tree node for Gson: a value of type T and its child nodes.
 */
public class TreeNodeGsonModel<T> {

    private T data;
    private List<TreeNodeGsonModel<T>> children;
}
