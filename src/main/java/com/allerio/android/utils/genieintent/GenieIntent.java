/*
 * Holds the entity, id, namespace, action and origin, copied from a Builder when build is called,
 * so later changes to the Builder do not affect intents already built. The origin has no getter
 * and appears only in toString, which GenieIntentResolver uses in its log lines.
 */
package com.allerio.android.utils.genieintent;

import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * Immutable request: do an action on an entity (id, namespace), coming from an origin. Built with
 * {@link Builder} and carried out by {@link GenieIntentResolver}.
 */
public class GenieIntent {
    private final GenieEntity mEntity;
    private final long mEntityId;
    private final long mNamespace;
    private final GenieIntentAction mAction;
    private final GenieIntentOrigin mOrigin;

    private GenieIntent(final Builder b) {
        mEntity = b.mEntity;
        mEntityId = b.mEntityId;
        mNamespace = b.mNamespace;
        mAction = b.mAction;
        mOrigin = b.mOrigin;
    }

    public GenieEntity getEntity() {
        return mEntity;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public long getNamespace() {
        return mNamespace;
    }

    public GenieIntentAction getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "GenieIntent [mEntity=" + mEntity + ", mEntityId=" + mEntityId + ", mNamespace=" + mNamespace
                + ", mAction=" + mAction + ", mOrigin=" + mOrigin + "]";
    }

    public static class Builder {
        private GenieEntity mEntity;
        /**
         * Unset builder values default to id -1, namespace 0, action VIEW, origin INTERNAL and a
         * null entity.
         */
        private long mEntityId = -1;
        private long mNamespace;
        private GenieIntentAction mAction = GenieIntentAction.VIEW;
        private GenieIntentOrigin mOrigin = GenieIntentOrigin.INTERNAL;

        public Builder setEntity(final GenieEntity entity) {
            mEntity = entity;
            return this;
        }

        public Builder setEntityId(final long entityId) {
            mEntityId = entityId;
            return this;
        }

        public Builder setNamespace(final long namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setAction(final GenieIntentAction action) {
            mAction = action;
            return this;
        }

        public Builder setOrigin(final GenieIntentOrigin origin) {
            mOrigin = origin;
            return this;
        }

        public GenieIntent build() {
            // Nothing is checked here; an intent with no entity is still built and is refused
            // later when it is resolved.
            return new GenieIntent(this);
        }
    }
}
