/*
 * Declares the "exhibitortypes" entity: the common string-key fields plus a colour string.
 * Exhibitor points at one of these through a NAME reference.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

public final class ExhibitorType extends EGEntity {

    public static final String ENTITY_NAME = "exhibitortypes";

    public interface ExhibitorTypeFields extends EGFields.EntityFieldsStringKey {
        String COLOUR = "colour";
    }

    /**
     * The trailing comma after the last element is legal in a Java array initializer and adds no
     * element.
     */
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_STRING_ID,
            new EGAttribute[] {
            new EGAttribute(ExhibitorTypeFields.COLOUR, EGAttribute.Type.STRING),
    });

    public ExhibitorType() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new ExhibitorType.
     */
    @Override
    public EGEntity createInstance() {
        return new ExhibitorType();
    }

}
