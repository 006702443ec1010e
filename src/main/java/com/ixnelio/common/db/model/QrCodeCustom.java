/*
 * Registers the qrcodes_custom entity with an empty attribute list, so the factory is given no
 * typed fields for it. The key names callers use are kept in QrCodeCustomFields.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;

public final class QrCodeCustom extends EGEntity
{
	protected static final EGAttribute[] ATTRS = {};

	public static final String ENTITY_NAME = "qrcodes_custom";

    @Override
    public EGEntity createInstance() {
        return new QrCodeCustom();
    }

	public QrCodeCustom() {
		super(ENTITY_NAME, ATTRS);
	}

	/**
	 * Does not extend EGFields, so it declares its own ID key next to the other names.
	 */
	public interface QrCodeCustomFields {
        public static final String ENTITY = "entity";
        public static final String ENTITY_ID = "entityId";
        public static final String ID = "id";
        public static final String CODE = "code";
        public static final String DISPLAYNAME = "displayname";
        public static final String TIME = "time";
        public static final String TYPE = "type";
	}
}
