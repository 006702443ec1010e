package com.ixnelio.android.db.access;

import android.content.Context;

/**
 * Base of accessors whose queries UNION one sub-query per entity type. The calc* helpers give the
 * entity specific select expressions, aliased name / image / fullDescription, so every branch
 * has the same columns.
 */
public abstract class BaseMultiEntity extends BaseDb {

    protected BaseMultiEntity(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    protected static String calcNameColumn(final String entityTable) {
        if ("speakers".equals(entityTable) || "visitors".equals(entityTable)) {
            // DbSpeakers' name expression on this table instead of the alias a.
            return "nullif(" + DbSpeakers.FULL_TITLE_NAMES.replace("a.", entityTable + ".") + ", '') name";
        }
        return entityTable + ".name name";
    }

    protected static String calcImageColumn(final String entityTable) {
        final String column;
        if ("exhibitors".equals(entityTable) || "mapzones".equals(entityTable) || "mapfacilities".equals(entityTable)) {
            column = "logoUrl";
        } else if ("speakers".equals(entityTable) || "visitors".equals(entityTable)) {
            column = "mugShotUrl";
        } else if ("products".equals(entityTable)) {
            column = "mainImageUrl";
        } else if ("downloadables".equals(entityTable)) {
            column = "thumbnailUrl";
        } else if ("poi".equals(entityTable) || "games".equals(entityTable)) {
            column = "thumbUrl";
        } else {
            return "NULL image";
        }
        return entityTable + "." + column + " image";
    }

    protected static String calcFullDescColumn(final String entityTable) {
        if ("exhibitors".equals(entityTable) || "visitors".equals(entityTable) || "products".equals(entityTable)
                || "poi".equals(entityTable) || "downloadables".equals(entityTable) || "sessions".equals(entityTable)
                || "subsessions".equals(entityTable) || "speakers".equals(entityTable)
                || "mapzones".equals(entityTable) || "mapfacilities".equals(entityTable)) {
            return entityTable + ".fullDescription fullDescription";
        }
        return "NULL fullDescription";
    }
}
