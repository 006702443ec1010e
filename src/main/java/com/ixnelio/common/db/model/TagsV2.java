/*
 * Declares the stored shape of a tagsv2 record keyed by long id. Each tag holds a label, a path,
 * archive and modification dates, root and noChildren flags, a parent reference by ID and a
 * sponsoring ad campaign through AdCampaign.ID. The constructor and createInstance pass "tagsv2"
 * and this shared array to EGEntity.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class TagsV2 extends EGEntity
{
	public static final String ENTITY_NAME = "tagsv2";
	/**
	 * Unlike Tag, the parent link here is resolved by ID rather than NAME. TagV2Fields redeclares
	 * ID as "id", and ATTRS adds it as a STRING attribute after the long-id common fields.
	 * ARCHIVED_DATE and MODIFIED_DATE are typed DATE.
	 */
	protected static final EGAttribute[] ATTRS = concat(
			COMMON_FIELDS_LONG_ID,
			new EGAttribute(TagV2Fields.ARCHIVED_DATE, EGAttribute.Type.DATE),
			new EGAttribute(TagV2Fields.ID, EGAttribute.Type.STRING),
			new EGAttribute(TagV2Fields.IMPORT_CAME_FROM, EGAttribute.Type.STRING),
			new EGAttribute(TagV2Fields.IS_ARCHIVED, EGAttribute.Type.BOOLEAN),
			new EGAttribute(TagV2Fields.IS_ROOT_PARENT, EGAttribute.Type.BOOLEAN),
			new EGAttribute(TagV2Fields.LABEL, EGAttribute.Type.STRING),
			new EGAttribute(TagV2Fields.MODIFIED_DATE, EGAttribute.Type.DATE),
			new EGAttribute(TagV2Fields.NO_CHILDREN, EGAttribute.Type.BOOLEAN),
			new EGAttribute(TagV2Fields.PATH, EGAttribute.Type.STRING),
			new EGAttributeReference(TagV2Fields.PARENT, ID),
			new EGAttributeReference(TagV2Fields.SPONSOR_CAMPAIGN, AdCampaign.ID)
	);

	@Override
	public EGEntity createInstance() {
		return new TagsV2();
	}

	public TagsV2() {
		super(ENTITY_NAME, ATTRS);
	}

	public interface TagV2Fields extends EGFields.EntityFieldsLongKey {
		public static final String ARCHIVED_DATE = "archivedDate";
		public static final String ID = "id";
		public static final String IMPORT_CAME_FROM = "importCameFrom";
		public static final String IS_ARCHIVED = "isArchived";
		public static final String IS_ROOT_PARENT = "isRootParent";
		public static final String LABEL = "label";
		public static final String NO_CHILDREN = "noChildren";
		public static final String PARENT = "parent";
		public static final String PATH = "path";
		public static final String RELATED_TAGS = "relatedTags";
		public static final String SPONSOR_CAMPAIGN = "sponsorCampaign";
	}

}
