package com.ixnelio.android.db.access.interfaces;

import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Accessors of entities that can be searched by text or tag.
 */
public interface DataAccessSearch {

    EasyCursor search(String searchText);

    EasyCursor search(String searchText, int limit);

    EasyCursor search(String searchText, TreeNodeGsonModel<TagV2GsonModel> searchTags);

    EasyCursor search(Long tagId);
}
