package com.ixnelio.android.db.datastore.acl;

/**
 * The actions a permission set allows, one per can* flag (canOpen, canView, canFavourite).
 */
public enum PermissionGroupAction {
    OPEN,
    VIEW,
    FAVOURITE
}
