/*
 * Describes the "visitorgroups" entity to the entity framework: the entity name and the static
 * ATTRS table go to EGEntity in the constructor, and createInstance makes new empty groups. ATTRS
 * joins the string-id common fields with a name, two long counters and four boolean flags.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class VisitorGroup extends EGEntity {

	public static final String ENTITY_NAME = "visitorgroups";

	public interface VisitorGroupFields extends EGFields.EntityFieldsLongKey {

		public final static String NAME = "name";
		public final static String AUTO_ACCEPT_MEETING = "autoAcceptMeeting";
		public final static String MESSAGE_CREDITS = "messageCredits";
		public final static String MEETINGS_TARGET = "meetingsTarget";
		public final static String ADD_TO_AGENDA_DISABLED_MESSAGE = "addToAgendaDisabledMessage";
		public final static String IS_ADD_TO_AGENDA_ENABLED = "isAddToAgendaEnabled";
		public final static String AUTO_IS_DELETABLE_MEETING = "autoIsDeletableMeeting";
		
	}
	
	public interface TagFields extends EGFields.EntityFieldsStringKey{
	}

	public VisitorGroup() {
		super(ENTITY_NAME, ATTRS);
	}

	/**
	 * Built on COMMON_FIELDS_STRING_ID, not the long-id set used by the Trophy and Visitor tables.
	 * Message credits and the meetings target are stored as LONG.
	 */
	protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID, new EGAttribute[] {
		new EGAttribute(VisitorGroupFields.NAME, EGAttribute.Type.STRING),
		new EGAttribute(VisitorGroupFields.AUTO_ACCEPT_MEETING, EGAttribute.Type.BOOLEAN),
		new EGAttribute(VisitorGroupFields.MESSAGE_CREDITS, EGAttribute.Type.LONG),
		new EGAttribute(VisitorGroupFields.MEETINGS_TARGET, EGAttribute.Type.LONG),
		new EGAttribute(VisitorGroupFields.ADD_TO_AGENDA_DISABLED_MESSAGE, EGAttribute.Type.BOOLEAN),
		new EGAttribute(VisitorGroupFields.IS_ADD_TO_AGENDA_ENABLED, EGAttribute.Type.BOOLEAN),
		new EGAttribute(VisitorGroupFields.AUTO_IS_DELETABLE_MEETING, EGAttribute.Type.BOOLEAN)
		
	});

	/**
	 * Returns a new VisitorGroup each time, not this instance.
	 */
	@Override
	public EGEntity createInstance() {
		return new VisitorGroup();
	}
}
