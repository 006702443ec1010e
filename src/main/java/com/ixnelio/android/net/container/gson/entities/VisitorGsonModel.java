package com.ixnelio.android.net.container.gson.entities;

import java.util.List;

/**
 * Gson model of a visitor record, as the visitors/rpc/whoami call returns it, with only the fields
 * the app reads.
 */
public class VisitorGsonModel {

    private long id;
    private boolean showMe;
    private Contact contact;
    /** The visitor's groups; the first one is the primary group unless primaryVisitorGroup is set. */
    private List<VisitorGroupRef> visitorGroups;
    private VisitorGroupRef primaryVisitorGroup;

    public long getId() {
        return id;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isShowMe() {
        return showMe;
    }

    /**
     * The key (name) of the visitor's primary group, or null when it has none.
     */
    public String getPrimaryVisitorGroupName() {
        if (primaryVisitorGroup != null && primaryVisitorGroup.name != null) {
            return primaryVisitorGroup.name;
        }
        if (visitorGroups != null) {
            for (VisitorGroupRef g : visitorGroups) {
                if (g != null && g.name != null) {
                    return g.name;
                }
            }
        }
        return null;
    }

    public static class Contact {
        private String email;

        public String getEmail() {
            return email;
        }
    }

    public static class VisitorGroupRef {
        private String name;
    }
}
