/*
 * Holds one permission group's failure message and its permission sets, each a map from action to
 * allowed flag: one for anonymous users, one for everyone else, and one per visitor group name.
 * Acl fills these maps through the package-private getters and reads them in canPerformAction.
 */
package com.ixnelio.android.db.datastore.acl;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of permissiongroups with its permission sets.
 */
public class AclPermissionGroup {

    private final String mPermissionFailureMessage;
    private final Map<PermissionGroupAction, Boolean> mAnonymous = new HashMap<PermissionGroupAction, Boolean>();
    private final Map<PermissionGroupAction, Boolean> mEveryoneElse = new HashMap<PermissionGroupAction, Boolean>();
    /** visitor group name to its permissions */
    private final Map<String, Map<PermissionGroupAction, Boolean>> mVisitorGroups =
            new HashMap<String, Map<PermissionGroupAction, Boolean>>();

    AclPermissionGroup(final String permissionFailureMessage) {
        mPermissionFailureMessage = permissionFailureMessage;
    }

    public String getPermissionFailureMessage() {
        return mPermissionFailureMessage;
    }

    /**
     * Returns the live field map, not a copy, so Acl's readSet writes the row's flags straight
     * into this group.
     */
    Map<PermissionGroupAction, Boolean> getAnonymous() {
        return mAnonymous;
    }

    Map<PermissionGroupAction, Boolean> getEveryoneElse() {
        return mEveryoneElse;
    }

    /**
     * With create false an unknown name gives null, which Acl takes as "use the everyone-else
     * set". With create true the empty map is stored first, so rows sharing a name write into one
     * map, the later seqNo winning.
     */
    Map<PermissionGroupAction, Boolean> getVisitorGroup(final String visitorGroup, final boolean create) {
        Map<PermissionGroupAction, Boolean> set = mVisitorGroups.get(visitorGroup);
        if (set == null && create) {
            set = new HashMap<PermissionGroupAction, Boolean>();
            mVisitorGroups.put(visitorGroup, set);
        }
        return set;
    }
}
