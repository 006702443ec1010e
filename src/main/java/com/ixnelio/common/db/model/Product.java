/*
 * Declares the stored shape of a products record. ATTRS joins the long-id common fields to plain
 * string fields, an embedded contact, a single exhibitor reference and several reference arrays.
 * The constructor and createInstance both pass that shared array and the entity name "products" to
 * EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeArray;
import com.ixnelio.common.db.entityfactory.EGAttributeEmbedded;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEmbeddedObjects;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class Product extends EGEntity
{
	/**
	 * Tags and image URLs are referenced by NAME, while downloadables, exhibitors and related tags
	 * are referenced by ID. Each array's element reference reuses the array's own key, for example
	 * TAGS wraps a reference also keyed "tags". The five custom fields are plain strings with no
	 * structure declared here.
	 */
	protected static final EGAttribute[] ATTRS = concat(
			COMMON_FIELDS_LONG_ID,
			new EGAttribute(ProductFields.NAME, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.SHARE_URL, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.CUSTOM_FIELD_1, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.CUSTOM_FIELD_2, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.CUSTOM_FIELD_3, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.CUSTOM_FIELD_4, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.CUSTOM_FIELD_5, EGAttribute.Type.STRING),
			new EGAttribute(ProductFields.MAIN_IMAGE_URL, EGAttribute.Type.STRING),
			new EGAttributeEmbedded(ProductFields.CONTACT, EGEmbeddedObjects.CONTACT_ATTRS),
			new EGAttributeReference(ProductFields.EXHIBITOR, ID),
			new EGAttributeArray(
					ProductFields.TAGS,
					new EGAttributeReference(ProductFields.TAGS, NAME)),
			new EGAttributeArray(
					ProductFields.IMAGES_URL,
					new EGAttributeReference(ProductFields.IMAGES_URL, NAME)),
			new EGAttributeArray(
					ProductFields.DOWNLOADABLES,
					new EGAttributeReference(ProductFields.DOWNLOADABLES, ID)),
			new EGAttributeArray(
					ProductFields.EXHIBITORS,
					new EGAttributeReference(ProductFields.EXHIBITORS, ID)),
			new EGAttributeArray(
					ProductFields.RELATED_TAGS,
					new EGAttributeReference(ProductFields.RELATED_TAGS, ID))
	);

	/**
	 * A compile-time constant, so placing it after ATTRS has no effect on static initialization
	 * order.
	 */
	public static final String ENTITY_NAME = "products";

	/**
	 * Returns a new empty Product that shares the static ATTRS array, so every instance carries
	 * the same attribute list.
	 */
	@Override
	public EGEntity createInstance() {
		return new Product();
	}

	public Product() {
		super(ENTITY_NAME, ATTRS);
	}

	/**
	 * EXHIBITOR names one reference and EXHIBITORS names an array; ATTRS lists both, so a record
	 * can hold either or both.
	 */
	public interface ProductFields extends EGFields.EntityFieldsLongKey {
		public static final String CONTACT = "contact";
		public static final String CUSTOM_FIELD_1 = "customField1";
		public static final String CUSTOM_FIELD_2 = "customField2";
		public static final String CUSTOM_FIELD_3 = "customField3";
		public static final String CUSTOM_FIELD_4 = "customField4";
		public static final String CUSTOM_FIELD_5 = "customField5";
		public static final String DOWNLOADABLES = "downloadables";
		public static final String EXHIBITOR = "exhibitor";
		public static final String EXHIBITORS = "exhibitors";
		public static final String FULL_DESCRIPTION = "fullDescription";
		public static final String IMAGES_URL = "imagesUrl";
		public static final String MAIN_IMAGE_URL = "mainImageUrl";
		public static final String NAME = "name";
		public static final String SHARE_URL = "shareUrl";
		public static final String TAGS = "tags";
		public static final String RELATED_TAGS = "relatedTags";
	}
}
