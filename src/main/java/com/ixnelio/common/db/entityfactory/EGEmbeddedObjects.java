/*
 * Holds fixed attribute lists for the nested JSON objects that several entities share. Given to
 * EGAttributeEmbedded, a list yields one column per entry in the entity's own row, each name
 * carrying the object's prefix. Given to EGAttributeArrayEmbedded, it names the columns of each
 * element row. Each array and its EGAttribute objects are single shared instances, so every model
 * that uses a list works with the same objects, and none may hold per-model state.
 */
package com.ixnelio.common.db.entityfactory;

/**
 * Attribute sets of the embedded objects shared by several models.
 */
public final class EGEmbeddedObjects {

    /**
     * Two DATE fields; each model's own prefix is put before from and to, so the same list serves
     * any named period.
     */
    public static final EGAttribute[] RUNNING_TIME_ATTRS = {
            new EGAttribute("from", EGAttribute.Type.DATE),
            new EGAttribute("to", EGAttribute.Type.DATE)
    };

    /**
     * Seven STRING lines of a postal address, each stored in its own column rather than as one
     * text.
     */
    public static final EGAttribute[] ADDRESS_ATTRS = {
            new EGAttribute(EGFields.AddressFields.ADDRESS_1, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_2, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_3, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_TOWN, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_COUNTY, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_POSTCODE, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AddressFields.ADDRESS_COUNTRY, EGAttribute.Type.STRING)
    };

    /**
     * Ten STRING fields for phone, fax, mail, web and social profiles, with no references.
     */
    public static final EGAttribute[] CONTACT_ATTRS = {
            new EGAttribute(EGFields.ContactFields.CONTACT_TELEPHONE, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_TELEPHONE2, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_FAX, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_EMAIL, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_WWW, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_TWITTER, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_YOUTUBE, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_BLOG, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_FACEBOOK, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.ContactFields.CONTACT_LINKEDIN, EGAttribute.Type.STRING)
    };

    /**
     * Mixes plain strings with two references by ID, so an author can point to a visitor row, an
     * exhibitor row, or neither.
     */
    public static final EGAttribute[] AUTHOR_ATTRS = {
            new EGAttribute(EGFields.AuthorFields.NAME, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AuthorFields.IMAGE_URL, EGAttribute.Type.STRING),
            new EGAttribute(EGFields.AuthorFields.LINK_URL, EGAttribute.Type.STRING),
            new EGAttributeReference(EGFields.AuthorFields.VISITOR, EGEntity.ID),
            new EGAttributeReference(EGFields.AuthorFields.EXHIBITOR, EGEntity.ID)
    };

    /**
     * Shape and styling of a map item: rotation is FLOAT, zIndex and version are LONG, map is a
     * reference by ID, and the rest are strings.
     */
    public static final EGAttribute[] MAP_POSITION_ATTRS = {
            new EGAttribute("type", EGAttribute.Type.STRING),
            new EGAttribute("textBoundingBox", EGAttribute.Type.STRING),
            new EGAttribute("vectors", EGAttribute.Type.STRING),
            new EGAttribute("vectorsFormat", EGAttribute.Type.STRING),
            new EGAttribute("rotation", EGAttribute.Type.FLOAT),
            new EGAttributeReference("map", EGEntity.ID),
            new EGAttribute("colour", EGAttribute.Type.STRING),
            new EGAttribute("label", EGAttribute.Type.STRING),
            new EGAttribute("labelColour", EGAttribute.Type.STRING),
            new EGAttribute("zIndex", EGAttribute.Type.LONG),
            new EGAttribute("version", EGAttribute.Type.LONG)
    };

    /**
     * The link type is a LONG code and the banner flag a BOOLEAN; the exhibitor and info page are
     * references by ID.
     */
    public static final EGAttribute[] SPONSOR_ATTRS = {
            new EGAttribute(EGFields.SponsorFields.SPONSOR_LINKTYPE, EGAttribute.Type.LONG),
            new EGAttribute(EGFields.SponsorFields.SPONSOR_SHOW_BANNER, EGAttribute.Type.BOOLEAN),
            new EGAttributeReference(EGFields.SponsorFields.SPONSOR_EXHIBITOR, EGEntity.ID),
            new EGAttributeReference(EGFields.SponsorFields.SPONSOR_INFOPAGE, EGEntity.ID),
            new EGAttribute(EGFields.SponsorFields.SPONSOR_BANNER_URL, EGAttribute.Type.STRING)
    };

    /**
     * visitorGroup is referenced by EGEntity.NAME rather than ID, unlike every other reference in
     * this class; the three flags are BOOLEAN.
     */
    public static final EGAttribute[] PERMISSIONSET_ATTRS = {
            new EGAttributeReference("visitorGroup", EGEntity.NAME),
            new EGAttribute("canOpen", EGAttribute.Type.BOOLEAN),
            new EGAttribute("canView", EGAttribute.Type.BOOLEAN),
            new EGAttribute("canFavourite", EGAttribute.Type.BOOLEAN)
    };

    /**
     * A player's trophy points as LONG, with the trophy referenced by ID.
     */
    public static final EGAttribute[] PLAYERTROPHIES_ATTRS = {
            new EGAttribute("totalTrophyPoints", EGAttribute.Type.LONG),
            new EGAttributeReference("trophy", EGEntity.ID)
    };

    /**
     * A named level of a trophy: name, colour, a LONG threshold value and the trophy referenced by
     * ID.
     */
    public static final EGAttribute[] TROPHYTHRESHOLD_ATTRS = {
            new EGAttribute("name", EGAttribute.Type.STRING),
            new EGAttribute("colour", EGAttribute.Type.STRING),
            new EGAttribute("thresholdValue", EGAttribute.Type.LONG),
            new EGAttributeReference("trophy", EGEntity.ID)
    };

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private EGEmbeddedObjects() {
    }
}
