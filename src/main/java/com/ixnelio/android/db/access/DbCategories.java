/*
 * Reads session categories in two steps: the top-level categories sorted by name, then, for a
 * chosen parent, its children from a separate link table in their stored sequence.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.Cursor;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbCategories extends BaseDb {

    public DbCategories(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.SESSION_CATEGORY;
    }

    /**
     * The top level session categories.
     */
    public EasyCursor getSessionCategoryParents() {
        // isRootParent=1 keeps only top-level rows; the collation text is joined straight onto
        // "a.name", so it has to carry its own leading space.
        return query("sessioncategories a", new String[]{"a.rowid AS _id", "a.name AS name"},
                "a.isRootParent=1", null, "a.name" + getStringCollation());
    }

    /**
     * The child categories of a category, in their order; column "name".
     */
    public Cursor getSessionCategoryChildren(final String parentName) {
        // Children are matched on the parent's name, not an id. The child column is renamed to
        // "name" so both cursors expose the same columns, and seqNo keeps the stored order.
        return query("sessioncategories_children a", new String[]{"a.rowid AS _id", "a.children AS name"},
                "a.sessioncategories_name=?", new String[]{parentName}, "a.seqNo");
    }
}
