package com.ixnelio.common.platform;

import com.ixnelio.common.services.dss.DataInitialisationOperation;

/**
 * Progress and cancellation callbacks. DataInitialisationOperation may call these from several
 * download threads at once.
 */
public interface INotificationHandler
{
	// Reports which entity is being downloaded or committed, with the current progress
	public void notifyEntityAction(DataInitialisationOperation.Action action, final String entityName,
			final int progress, final int progressMax);
	
	/*
	 * Reports the current progress out of the maximum progress with a
	 * status code and an extra message
	 */
	public void sendSyncUpdateBroacast(final int current, final int max,
			final int status, final String extraMessage);
	
	/**
	 * May be called more than once per run: once for each download that finishes after
	 * cancellation.
	 */
	public void notifyCancelled();
}
