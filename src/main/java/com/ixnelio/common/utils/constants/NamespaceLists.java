/*
 * Holds fixed numeric namespace identifiers as compile-time long constants. Because they are
 * static final primitives set from literals, Java inlines them into the classes that use them, so
 * changing a value means recompiling those classes too.
 */
package com.ixnelio.common.utils.constants;

/**
 * Contains a list of namespace ids that are used in the app.
 */
public class NamespaceLists {

	public static final long NAMESPACE_DECOREX = 2244141L;
	public static final long NAMESPACE_SIA = 2288340L;
	public static final long NAMESPACE_WTM = 1520912L;
	public static final long NAMESPACE_EPICOR = 1697089L;
	public static final long NAMESPACE_ARM_JIFFLE = 2412036L;
	public static final long NAMESPACE_EXCELL = 2616239L;
	public static final long NAMESPACE_MAY_SERIES = 6272316L;
	public static final long NAMESPACE_GENIEMOBILE_SMALL = 469186L;
	/**
	 * This value and several below exceed int range (2147483647 at most), so the L suffix is
	 * required. The smaller values fit an int but are declared long like the rest.
	 */
	public static final long NAMESPACE_MIPIM = 4872800379600896L;
	public static final long NAMESPACE_ARAB_HEALTH_EXPO = 4761850969325568L;
	public static final long NAMESPACE_ACOMS = 4938490747813888L;
	public static final long NAMESPACE_ADOBE_SUMMIT = 4704094L;
	public static final long NAMESPACE_COFELY_INTRANET = 6648695720247296L;
	public static final long NAMESPACE_FICP = 5715353952845824L;

	public static final long NAMESPACE_DELL_WOMEN_POWERING_BUSINESS=9100011L;
	public static final long NAMESPACE_SBL_2014 = 6582892852412416L;
	public static final long NAMESPACE_ICE_2014 = 6227252295499776L;
	public static final long NAMESPACE_OHUG = 5719105751482368L;
	public static final long NAMESPACE_VMUG = 5707430969212928L;
	public static final long NAMESPACE_ICR = 6596060865626112L;
	public static final long NAMESPACE_BCI = 4664862944788480L;
	public static final long NAMESPACE_UFI = 5663351518527488L; 
}
