/*
 * Declares the "downloadables" entity, which describes a file by its download URL, name, size,
 * type, hash, MIME type and thumbnail. The common long-key fields come first in the schema, and a
 * single permissionGroup reference through ID comes last. Each constructor call hands ENTITY_NAME
 * and the shared ATTRS array to EGEntity. Exhibitor links to downloadables through an array of ID
 * references.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Downloadable extends EGEntity {

    public static final String ENTITY_NAME = "downloadables";

    public interface DownloadableFields extends EGFields.EntityFieldsLongKey {
        String DOWNLOAD_URL = "downloadUrl";
        String FILE_NAME = "fileName";
        /**
         * The constant is named FILE_SIZE, but the key it registers is "size". ATTRS types it as
         * STRING, so the size is held as text rather than as a number.
         */
        String FILE_SIZE = "size";
        String FILE_TYPE = "fileType";
        String FULL_DESCRIPTION = "fullDescription";
        String MD5_HASH = "md5Hash";
        String MIME_TYPE = "mimeType";
        String NAME = "name";
        String THUMBNAIL_URL = "thumbnailUrl";
        /**
         * Holds a folder path rather than a field name, and it is not registered in ATTRS.
         */
        String DOWNLOAD_FOLDER = "/MyEvent/";
        String PERMISSIONGROUP = "permissionGroup";

        String EXHIBITORS = "exhibitors";
    }

    /**
     * Every descriptive value here, the MD5 hash included, is a STRING attribute. Only
     * permissionGroup is a reference.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute[] {
            new EGAttribute(DownloadableFields.DOWNLOAD_URL, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.FILE_NAME, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.FILE_SIZE, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.FILE_TYPE, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.MD5_HASH, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.MIME_TYPE, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(DownloadableFields.THUMBNAIL_URL, EGAttribute.Type.STRING),
            new EGAttributeReference(DownloadableFields.PERMISSIONGROUP, ID)
    });

    /**
     * Passes "downloadables" and the shared schema to the base.
     */
    public Downloadable() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new Downloadable so generic entity code can create one.
     */
    @Override
    public EGEntity createInstance() {
        return new Downloadable();
    }

}
