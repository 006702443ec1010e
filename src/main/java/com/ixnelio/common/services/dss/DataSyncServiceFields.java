package com.ixnelio.common.services.dss;

/**
 * Constants shared by the data sync service, its providers and whoever starts or watches it.
 */
public interface DataSyncServiceFields {

	/** Results of a run; 4, 5, 7 and 8 are also DataInitialisationOperation's codes. */
	int STATUS_OK = 4;
	int STATUS_CANCELLED = 5;
	/** The data was already up to date. */
	int STATUS_NOTHING_TO_DO = 6;
	int STATUS_DOWNLOAD_ERROR = 7;
	int STATUS_PERSISTING_ERROR = 8;

	/** What a run does, sent as EXTRA_ACTION_TYPE. 1 and 2 block live sync while running. */
	int ACTION_TYPE_NONE = 0;
	/** Full first load of the active event. */
	int ACTION_TYPE_INITIALISE = 1;
	/** Delta update of the active event (the default). */
	int ACTION_TYPE_UPDATE = 2;
	/** Full load of a chosen child event into the secondary database. */
	int ACTION_TYPE_MULTIEVENT_SELECT = 3;

	String EXTRA_ACTION_TYPE = "com.allerio.android.EXTRA_DSS_ACTION_TYPE";
	/** With ACTION_TYPE_MULTIEVENT_SELECT: the namespace of the chosen child event (a long). */
	String EXTRA_NAMESPACE = "com.allerio.android.EXTRA_DSS_NAMESPACE";

	/** Local broadcast of progress: EXTRA_SYNC_STATUS, EXTRA_SYNC_CURRENT, EXTRA_SYNC_MAX, EXTRA_SYNC_MESSAGE. */
	String BROADCAST_SYNC_UPDATE = "com.allerio.android.BROADCAST_DSS_UPDATE";
	/** Status 0 carries progress counts, 1 only a message. */
	int SYNC_UPDATE_PROGRESS = 0;
	int SYNC_UPDATE_MESSAGE = 1;
	String EXTRA_SYNC_STATUS = "com.allerio.android.EXTRA_DSS_SYNC_STATUS";
	String EXTRA_SYNC_CURRENT = "com.allerio.android.EXTRA_DSS_SYNC_CURRENT";
	String EXTRA_SYNC_MAX = "com.allerio.android.EXTRA_DSS_SYNC_MAX";
	String EXTRA_SYNC_MESSAGE = "com.allerio.android.EXTRA_DSS_SYNC_MESSAGE";

	/** Local broadcast at the end of each run: EXTRA_ACTION_TYPE and EXTRA_RESULT (a STATUS_*). */
	String BROADCAST_SYNC_FINISHED = "com.allerio.android.BROADCAST_DSS_FINISHED";
	String EXTRA_RESULT = "com.allerio.android.EXTRA_DSS_RESULT";

	/** Local broadcast that cancels a run (ServiceManager.cancelDataSyncService). */
	String BROADCAST_CANCEL = "com.allerio.android.BROADCAST_DSS_CANCEL";
}
