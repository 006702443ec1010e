/*
 * Declares the stored shape of a Poi record for the entity factory. The static ATTRS array pairs
 * each PoiFields key with its type, and both the constructor and createInstance hand that one
 * array, with the entity name "poi", to EGEntity. Code that reads or writes fields by name should
 * use the PoiFields constants so the keys match the ones declared here.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Poi extends EGEntity
{
	public static final String ENTITY_NAME = "poi";

	/**
	 * Built once at class load from the long-id common fields plus one entry per field. Tags are
	 * an array of references resolved by NAME, while relatedTags are resolved by ID. Address and
	 * contact are embedded objects that use the shared attribute sets.
	 */
	protected static final EGAttribute[] ATTRS = concat(
			COMMON_FIELDS_LONG_ID,
			new EGAttribute(
					PoiFields.NAME,
					EGAttribute.Type.STRING),
            new EGAttributeEmbedded(
					PoiFields.ADDRESS,
                    EGEmbeddedObjects.ADDRESS_ATTRS),
            new EGAttributeEmbedded(
                    PoiFields.CONTACT,
                    EGEmbeddedObjects.CONTACT_ATTRS),
            new EGAttribute(
                    PoiFields.FULL_DESCRIPTION,
                    EGAttribute.Type.STRING),
            new EGAttribute(
                    PoiFields.THUMBNAIL_URL,
                    EGAttribute.Type.STRING),
            new EGAttributeArray(
                    PoiFields.TAGS,
                    new EGAttributeReference(PoiFields.TAGS, NAME)),
			new EGAttribute(
					PoiFields.SHARE_URL,
					EGAttribute.Type.STRING),
			new EGAttributeArray(
					PoiFields.RELATED_TAGS,
					new EGAttributeReference(PoiFields.RELATED_TAGS, ID))
    );

	/**
	 * Returns a fresh Poi with the same schema, so the factory can make new records without naming
	 * the concrete class.
	 */
	@Override
	public EGEntity createInstance() {
		return new Poi();
	}

	public Poi() {
		super(ENTITY_NAME, ATTRS);
	}


	/**
	 * Adds the Poi-specific keys to the long-key field names inherited from EGFields.
	 */
	public interface PoiFields extends EGFields.EntityFieldsLongKey  {
        public static final String ADDRESS = "address";
        public static final String CONTACT = "contact";
        public static final String FULL_DESCRIPTION = "fullDescription";
        public static final String NAME = "name";
        public static final String SHARE_URL = "shareUrl";
        public static final String TAGS = "tags";
        public static final String THUMBNAIL_URL = "thumbUrl";
		public static final String RELATED_TAGS = "relatedTags";
    }

}
