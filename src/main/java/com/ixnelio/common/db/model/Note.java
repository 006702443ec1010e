package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

/**
 * Entity for note that a visitor create and that can be applied to a variety
 *  of entities such as speakers, presentations, productss, etc.
 * @see NoteFields
 */
public final class Note extends EGEntity {

    // Entity name
    public static final String ENTITY_NAME = "notes";

    /**
     * Entity fields for a Note.
     */
    public interface NoteFields extends EGFields.EntityFieldsLongKey {
        /**
         * Stored as a plain LONG, not as an entity reference like the related fields below.
         */
        String VISITOR = "visitor";
        /**
         * The note text is a plain STRING.
         */
        String NOTE = "note";
        /**
         * Each related field is a separate reference by ID, so one note can point at several kinds
         * of entity at once.
         */
        String RELATED_SPEAKER = "relatedSpeaker";
        String RELATED_PRODUCT = "relatedProduct";
        String RELATED_SESSION = "relatedSession";
        String RELATED_SUBSESSION = "relatedSubSession";
        String RELATED_VISITOR = "relatedVisitor";
        String RELATED_EXHIBITOR = "relatedExhibitor";
        String RELATED_POI = "relatedPoi";
        String RELATED_DOWNLOADABLE = "relatedDownloadable";
    }

    // attributes of a note
    protected static final EGAttribute[] ATTRS = concat(COMMON_FIELDS_LONG_ID,
            new EGAttribute(NoteFields.NOTE, EGAttribute.Type.STRING),
            new EGAttribute(NoteFields.VISITOR, EGAttribute.Type.LONG),
            //entity reference attributes
            new EGAttributeReference(NoteFields.RELATED_DOWNLOADABLE, ID),
            new EGAttributeReference(NoteFields.RELATED_EXHIBITOR, ID),
            new EGAttributeReference(NoteFields.RELATED_POI, ID),
            new EGAttributeReference(NoteFields.RELATED_PRODUCT, ID),
            new EGAttributeReference(NoteFields.RELATED_SESSION, ID),
            new EGAttributeReference(NoteFields.RELATED_SPEAKER, ID),
            new EGAttributeReference(NoteFields.RELATED_SUBSESSION, ID),
            new EGAttributeReference(NoteFields.RELATED_VISITOR, ID)
        );

    /**
     * Notes constructor.
     */
    public Note() {
        // ATTRS lists the reference attributes in a different order than they are declared in
        // NoteFields.
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Create instance to return new Notes entity.
     * @return new Notes entity
     */
    @Override
    public EGEntity createInstance() {
        return new Note();
    }

}
