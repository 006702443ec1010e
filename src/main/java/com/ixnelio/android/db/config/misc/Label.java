package com.ixnelio.android.db.config.misc;

/**
 * Each constant carries its config key. toString returns that key, not the constant name, so
 * PLEASE_LOGIN prints as "pleaseLogIn".
 */
public enum Label {
	FORGOTTEN_PASSWORD_DISABLED_MESSAGE("forgottenPasswordDisabledMessage"),
	PLEASE_LOGIN("pleaseLogIn"),
	PLEASE_LOGIN_TITLE("pleaseLogInTitle"),
	CONTINUE_AS_GUEST("continueAsGuest"),
	PLEASE_REGISTER("pleaseRegister"),
	PLEASE_REGISTER_TITLE("pleaseRegisterTitle"),
	USERNAME("username"),
	PASSWORD("password"),
	FORGOTTEN_PASSWORD("forgottenPassword"),
	FAVOURITES_DISABLED("favouritesDisabled"),
	FAVOURITES_SECURED("favouritesSecured"),
	NOT_ENOUGH_MESSAGE_CREDITS("notEnoughMessageCredits"),	
	NOT_ENOUGH_MEETING_CREDITS("notEnoughMeetingCredits"),
	FINDING_AVAILABILITY("findingAvailability"),
	FINDING_AVAILABILITY_FAILED("findingAvailabilityFailed"),
	ARRANGE_MEETING_SUCCESS("arrangeMeetingSuccess"),
	AUTO_ACCEPT_MEETING_SUCCESS("autoacceptMeetingSuccess"),
	ARRANGE_MEETING_FAILED("arrangeMeetingFailed");

	private final String stringValue;

	Label(String value){
		stringValue = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
