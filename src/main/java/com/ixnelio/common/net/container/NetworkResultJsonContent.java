/*
 * Extends a network outcome with the JSON array read from the response body, which stays null
 * until setJsonArray stores it.
 */
package com.ixnelio.common.net.container;

import com.ixnelio.common.net.utils.HttpAction;
import com.ixnelio.common.platform.json.IJsonArray;

/**
 * A NetworkResult holding the JSON array the response body carried, or null.
 */
public class NetworkResultJsonContent extends NetworkResult {

    private IJsonArray mJsonArray;

    public NetworkResultJsonContent(HttpAction action) {
        super(action);
    }

    public IJsonArray getJsonArray() {
        return mJsonArray;
    }

    public void setJsonArray(IJsonArray jsonArray) {
        mJsonArray = jsonArray;
    }

    @Override
    public String toString() {
        // Prints items=null when no array was set, otherwise the element count from length().
        return super.toString() + " items=" + ((mJsonArray == null) ? "null" : String.valueOf(mJsonArray.length()));
    }
}
