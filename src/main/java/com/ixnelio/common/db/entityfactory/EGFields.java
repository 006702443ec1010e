/*
 * Groups the string keys used for entity fields into nested, constant-only interfaces, so code can
 * refer to a key by name instead of repeating the literal. The final outer class has no members of
 * its own; only its interfaces carry values, and every interface field is implicitly public static
 * final. EntityFieldsStringKey and EntityFieldsLongKey extend EntityFields, so a type that
 * implements either one inherits the nine shared keys plus NAME or ID. Some literals appear in
 * more than one group, such as "_id", "name" and "exhibitor", so a key string alone does not tell
 * which group it came from.
 */
package com.ixnelio.common.db.entityfactory;

/**
 * Holds all the genieconnect field names.
 *
 */
public final class EGFields {

    /**
     * Sponsor field names.
     *
     */
    public interface  SponsorFields {
        public static final String SPONSOR_LINKTYPE = "linkType";
        public static final String SPONSOR_SHOW_BANNER = "showBanner";
        public static final String SPONSOR_EXHIBITOR = "exhibitor";
        public static final String SPONSOR_INFOPAGE = "infoPage";
        public static final String SPONSOR_BANNER_URL = "bannerUrl";
    }

    /**
     * Fields specific to imageFile (icon).
     *
     */
    public interface IconFields {
        public static final String ICON_ID = "_id";
        public static final String ICON_URL = "url";
        public static final String ICON_HEIGHT = "height";
        public static final String ICON_WIDTH = "width";
    }

    /**
     * Implementing this interface brings in every EntityFields key plus NAME. Naming EntityFields
     * before it is declared is legal, because Java resolves member types regardless of declaration
     * order.
     */
    public interface EntityFieldsStringKey extends EntityFields {
        public static final String NAME = "name";
    }

    /**
     * Follows the same pattern as the string-key variant but adds ID as "id". This sits beside the
     * inherited "_id" key, and the two are distinct fields.
     */
    public interface EntityFieldsLongKey extends EntityFields {
        public static final String ID = "id";
    }

    public interface EntityFields {
        /**
         * _ID holds the same literal as IconFields.ICON_ID, so a map keyed by these strings cannot
         * hold both values at once.
         */
        public static final String _ID = "_id";
        public static final String _DATAVERSION = "_dataversion";
        public static final String _NAMESPACE = "_namespace";
        public static final String CREATED_BY = "createdBy";
        public static final String MODIFIED_BY = "modifiedBy";
        public static final String CREATED_DATE = "createdDate";
        public static final String MODIFIED_DATE = "modifiedDate";
        public static final String IMPORT_BATCH = "importBatch";
        public static final String IMPORT_KEY = "importKey";
    }

    /**
     * Contact info field names.
     *
     */
    public interface ContactFields {
        public final static String CONTACT_TELEPHONE = "telephone";
        public final static String CONTACT_TELEPHONE2 = "telephone2";
        public final static String CONTACT_FAX = "fax";
        public final static String CONTACT_EMAIL = "email";
        public final static String CONTACT_WWW = "www";

        public final static String CONTACT_TWITTER = "twitter";
        public final static String CONTACT_YOUTUBE = "youtubeUrl";
        public final static String CONTACT_BLOG = "blogUrl";
        public final static String CONTACT_FACEBOOK = "facebook";
        public final static String CONTACT_LINKEDIN = "linkedIn";
    }

    /**
     * Address field names.
     *
     */
    public interface AddressFields {
        public final static String ADDRESS_1 = "address1";
        public final static String ADDRESS_2 = "address2";
        public final static String ADDRESS_3 = "address3";
        public final static String ADDRESS_TOWN = "town";
        public final static String ADDRESS_COUNTY = "county";
        public final static String ADDRESS_POSTCODE = "postCode";
        public final static String ADDRESS_COUNTRY = "country";
    }

    /**
     * Author field names.
     *
     */
    public interface AuthorFields {
        /**
         * Has the same value as EntityFieldsStringKey.NAME, so author data and string-keyed
         * entities read and write the same "name" key.
         */
        public static final String NAME = "name";
        public static final String IMAGE_URL = "imageUrl";
        public static final String LINK_URL = "linkUrl";
        public static final String VISITOR = "visitor";
        public static final String EXHIBITOR = "exhibitor";
    }

   /**
    * Extra fields used alongside the entity fields.
    *
    */
    public interface AdditionalFields {
        public static final String RUNNING_TIME_FROM = "runningTime_from";
        public static final String RUNNING_TIME_TO = "runningTime_to";
        public static final String IS_FAVOURITE = "isFavourite";
        public static final String HAS_NOTE = "hasNote";
        public static final String FULL_TITLE_NAMES = "fullTitleNames";
        public static final String SEQ_NO = "seqNo";
    }
}
