package com.ixnelio.android.db.datastore.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.container.LoginCredentials;

import java.util.Map;

/**
 * Access control: reads permission groups from the active database and decides whether a user
 * may perform an action. No visitor: the anonymous set applies; a visitor: the set of their
 * visitor group if the group has one, else the everyone-else set.
 */
public class Acl {

    private static Acl sInstance;
    private final Context mContext;

    private Acl(final Context context) {
        mContext = context;
    }

    public static synchronized Acl getInstance(final Context ctx) {
        if (sInstance == null) {
            sInstance = new Acl(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The permission group with that id, or null when there is none (id 0 means no group).
     */
    public AclPermissionGroup getPermissionGroup(final long id) {
        if (id == 0) {
            return null;
        }
        final SQLiteDatabase db = DataStoreSingleton.getInstance(mContext).getDB().getReadableDatabase();
        final String[] args = {String.valueOf(id)};
        AclPermissionGroup group = null;
        Cursor c = db.rawQuery("SELECT permissionFailureMessage,"
                + " anonymousPermissionSet_canOpen, anonymousPermissionSet_canView, anonymousPermissionSet_canFavourite,"
                + " everyoneElsePermissionSet_canOpen, everyoneElsePermissionSet_canView, everyoneElsePermissionSet_canFavourite"
                + " FROM permissiongroups WHERE id=?", args);
        if (c.moveToFirst()) {
            group = new AclPermissionGroup(c.getString(0));
            readSet(c, 1, group.getAnonymous());
            readSet(c, 4, group.getEveryoneElse());
        }
        c.close();
        if (group == null) {
            return null;
        }
        c = db.rawQuery("SELECT canOpen, canView, canFavourite, visitorGroup FROM permissiongroups_visitorGroupPermissionSets"
                + " WHERE permissiongroups_id=? ORDER BY seqNo", args);
        while (c.moveToNext()) {
            readSet(c, 0, group.getVisitorGroup(c.getString(3), true));
        }
        c.close();
        return group;
    }

    private static void readSet(final Cursor c, final int first, final Map<PermissionGroupAction, Boolean> set) {
        set.put(PermissionGroupAction.OPEN, c.getInt(first) == 1);
        set.put(PermissionGroupAction.VIEW, c.getInt(first + 1) == 1);
        set.put(PermissionGroupAction.FAVOURITE, c.getInt(first + 2) == 1);
    }

    /**
     * True when the group (null: no restriction) allows the action for these credentials.
     */
    public boolean canPerformAction(final LoginCredentials creds, final PermissionGroupAction action,
                                    final AclPermissionGroup group) {
        if (group == null) {
            return true;
        }
        final Map<PermissionGroupAction, Boolean> set;
        if (creds == null || creds.getVisitor() == null) {
            set = group.getAnonymous();
        } else {
            final Map<PermissionGroupAction, Boolean> groupSet = creds.getPrimaryVisitorGroupName() == null
                    ? null : group.getVisitorGroup(creds.getPrimaryVisitorGroupName(), false);
            set = groupSet != null ? groupSet : group.getEveryoneElse();
        }
        return Boolean.TRUE.equals(set.get(action));
    }
}
