/*
 * Rebuilds local database tables from server data in two phases: a fixed pool of worker threads
 * downloads each entity's JSON into a scratch folder, then the files are parsed in path order and
 * written to the database. initialiseDatabase drives the sequence: empty the folder, download, and
 * only if the shared status is still OK, delete existing rows and persist the files, then empty
 * the folder again. Workers share a status where the first error wins and a progress counter, and
 * report through the notification handler. setCancelled only raises a flag that each downloader
 * checks once its download returns.
 */
package com.ixnelio.common.services.dss;

import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.providers.CommonNetworkPersister;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.platform.db.IDatabase;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.Log;
import com.ixnelio.common.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings(
{
		"javadoc",
		"unused"
})
public class DataInitialisationOperation
{
	// Phase tag sent with each progress notification: DOWNLOAD from the download workers, COMMIT
	// from the persisting loop.
	public enum Action
	{
		DOWNLOAD, COMMIT
	}
	
	// Status codes used by this operation
	private static final int STATUS_OK = 4;
	private static final int STATUS_CANCELLED = 5;
	private static final int STATUS_DOWNLOAD_ERROR = 7;
	private static final int STATUS_PERSISTING_ERROR = 8;
	
	// Volatile because setCancelled may write it while downloader threads read it.
	private volatile boolean mUserCancelled = false;
	/**
	 * database for persisting stuff to.
	 */
	private final IDatabase mDb;
	/**
	 * Receives progress and cancellation notifications
	 */
	private final INotificationHandler mNotificationHandler;
	// One counter spans both phases, so with three entities the DOWNLOAD notifications carry 0 to
	// 2 in some order and the COMMIT notifications continue from 3.
	private final AtomicInteger mProgress = new AtomicInteger(0);
	private final int mProgressMax;
	// Starts at STATUS_OK and, through setStatus, only ever changes once, to the first non-OK
	// value; it is never reset.
	private final AtomicInteger mStatus = new AtomicInteger(STATUS_OK);
	private final boolean mIsMultiEventSelect; // If this is a user selection
												// from a list of entities this
												// is true
	
	private final boolean mForceReportErrors; // Report download errors even
												// when not a multi event select
	private static final int NTHREDS = 5;
	
	// Scratch folder: downloads land here, entitiesPersist reads them back, and its contents are
	// removed before and after each initialiseDatabase.
	private final File mBaseDir;
	
	
	// With isMultievent or forceReportErrors set, a failed download becomes STATUS_DOWNLOAD_ERROR;
	// progressMax is passed unchanged as the total in every notification.
	public DataInitialisationOperation(final IDatabase db,
			final INotificationHandler notificationHandler,
			final boolean isMultievent, final boolean forceReportErrors,
			final int progressMax, final File baseDir)
	{
		super();
		this.mNotificationHandler = notificationHandler;
		this.mIsMultiEventSelect = isMultievent;
		this.mForceReportErrors = forceReportErrors;
		this.mDb = db;
		this.mProgressMax = progressMax;
		this.mBaseDir = baseDir;
	}
	
	// Takes effect only when a downloader finishes its download and calls hasUserCancelled.
	public void setCancelled()
	{
		mUserCancelled = true;
	}
	
	// True only means no IOException escaped delete; files that could not be removed are just
	// logged, and initialiseDatabase ignores the result.
	private boolean clearFolder()
	{
		boolean cleared = false;
		try
		{
			delete(mBaseDir);
			cleared = true;
		}
		catch (IOException e)
		{
			// ignore io Exception
		}
		return cleared;
	}
	
	// Builds a blank instance per entity type to remove all its rows; an unknown type throws
	// IllegalStateException straight out of initialiseDatabase.
	private void entitiesDelete(GenieEntity[] entities)
	{
		for (GenieEntity entityType : entities)
		{
			final EGEntity entityInstance = EGEntityFactory.createInstance(entityType);
			if (entityInstance == null)
			{
				Log.err("^ DSS: Factory failed to create instance of '"
						+ entityType.getEntityName()
						+ "'. Did you forget to add it in?");
				Log.err("^ DSS: Check either the model files or "
						+ EGEntityFactory.class.getName());
				throw new IllegalStateException("Factory failed to create instance of '"
						+ entityType.getEntityName()
						+ "'. Did you forget to add it in?");
			}
			entityInstance.doSQLiteDeleteAll(mDb);
		}
	}
	
	// Runs one EntityDownloader per entity with at most NTHREDS running at once, so twelve
	// entities run in three waves. It returns only when the pool has terminated.
	private void entitiesDownload(final GenieEntity[] entityList,
			final String dataVersion)
	{
		// allow only a number of threads to access services
		final ExecutorService executorService = Executors.newFixedThreadPool(NTHREDS);
		
		// Loop over all entities and spawn a thread to download data for each
		for (GenieEntity entity : entityList)
		{
			executorService.execute(new EntityDownloader(entity, dataVersion));
		}
		// shutdown accepts no new tasks but lets queued ones run, so isTerminated becomes true
		// once every task is done.
		executorService.shutdown();
		while (!executorService.isTerminated())
		{
			if (this.getStatus() != STATUS_OK)
			{
				// Once any worker records an error, running downloads are interrupted and queued
				// ones never start.
				executorService.shutdownNow();
			}
			try
			{
				// Polling once a second means up to a second can pass before an error stops the
				// pool.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// carry on
			}
		}
	}
	
	// Downloads one entity to a file in mBaseDir, sends a DOWNLOAD notification whatever the
	// outcome, and feeds its result into the shared status.
	private class EntityDownloader implements Runnable
	{
		
		private final GenieEntity mEntity;
		private final String mDataVersion;
		
		public EntityDownloader(final GenieEntity entity,
				final String dataVersion)
		{
			this.mEntity = entity;
			this.mDataVersion = dataVersion;
		}
		
		@Override
		public void run()
		{
			final CommonNetworkPersister np = getCommonPersister();
			// Download the entity data to a file
			NetworkResult netResult = np.downloadEntitiesToFile(mEntity,
					mDataVersion,
					true,
					mBaseDir);
			notifyEntityAction(Action.DOWNLOAD, mEntity.getEntityName());
			
			final int netStatus;
			// A reported download error wins over cancellation. When neither multi-event selection
			// nor forceReportErrors is set, a failed, uncancelled download yields STATUS_OK and
			// the run goes on without that entity.
			if (shouldReportErrors() && !netResult.isSuccesful())
			{
				netStatus = STATUS_DOWNLOAD_ERROR;
			}
			else if (hasUserCancelled())
			{
				netStatus = STATUS_CANCELLED;
			}
			else
			{
				netStatus = STATUS_OK;
			}
			
			if (netStatus != STATUS_OK)
			{
				Log.err("^ DSS: Error " + netStatus + " while downloading "
						+ mEntity.getEntityName());
			}
			// setStatus ignores STATUS_OK, so a successful task cannot overwrite another task's
			// error.
			setStatus(netStatus);
		}
	}
	
	// Streams each JSON file's top-level array into entity instances and writes them to the
	// database. Any exception, including the factory's IllegalStateException below, ends the whole
	// loop and returns STATUS_PERSISTING_ERROR.
	private int entitiesPersist(GenieEntity[] entityList, final String dataversion)
	{
		File[] children = mBaseDir.listFiles();
		
		// Reuse one Gson instance for all files
		final Gson g = new Gson();
		int result = STATUS_OK;
		JsonReader jsr = null;
		String filePath = null;
		String entityName = null;
		String lastName = null;
		
		// Sorting places files of one entity next to each other, so the name check below sends one
		// COMMIT per entity: A_1.json, A_2.json, B_1.json give two notifications.
		sortFileArray(children);
		
		try
		{
			for (File child : children)
			{
				if (!child.isDirectory() && child.getName()
						.endsWith(".json"))
				{
					// Then I process the file
					
					final String[] nameValues = child.getName()
							.split("_");
					// "Course_1.json" splits into "Course" and "1.json"; a name such as
					// "My_Course_1.json" has three parts and is skipped.
					if (nameValues.length == 2)
					{
						entityName = nameValues[0];
						
						if (lastName == null)
						{
							lastName = entityName;
							notifyEntityAction(Action.COMMIT, entityName);
						}
						else if (!lastName.equals(entityName))
						{
							lastName = entityName;
							notifyEntityAction(Action.COMMIT, entityName);
						}
						
						filePath = child.getAbsolutePath();
						Log.debug("^ DSS: Parsing file  : " + filePath
								+ " for " + entityName);
						
						// The file is read as UTF-8 and must hold one JSON array; anything else
						// ends the loop through the exception handlers.
						jsr = new JsonReader(new InputStreamReader(new FileInputStream(child),
								"UTF-8"));
						
						jsr.beginArray();
						
						while (jsr.hasNext())
						{
							// Get the current JSON node
							final JsonElement jo = g.fromJson(jsr,
									JsonElement.class);
							
							// Each element is turned back into text and reparsed by the platform's
							// JSON manager, so PlatformManager must be initialised before this
							// runs.
							IJsonObject jsOb = PlatformManager.platform()
									.getJsonManager()
									.createJsonObject(jo.toString());
							
							//Create an entity instance based on the string, use EGEntity methods to generate SQLite
							final EGEntity entityInstance = EGEntityFactory.createInstance(GenieEntity.fromString(entityName),
									jsOb);
							if (entityInstance == null)
							{
								Log.err("^ DSS: Factory failed to create instance of '"
										+ entityName
										+ "'. Did you forget to add it in?");
								Log.err("^ DSS: Check either the model files or "
										+ EGEntityFactory.class.getName());
								throw new IllegalStateException("Factory failed to create instance of '"
										+ entityName
										+ "'. Did you forget to add it in?");
							}
							
							// Persist to DB
							if (mDb != null)
							{
								// When mDb is null, files are still parsed and deleted but nothing
								// is written.
								entityInstance.doSQLiteUpdates(mDb, dataversion);
							}
						}
						
						jsr.endArray();
						
						StreamUtils.close(jsr);
						// Nulling the reader stops the finally block from closing it again; the
						// file is deleted only after its whole array was read, so a failed file
						// stays until clearFolder.
						jsr = null;
						child.delete();
					}
				}
			}
		}
		
		catch (IOException ioException)
		{
			Log.err("^ DSS: persistEntities() for '" + entityName
					+ "' IOException: " + ioException.getMessage());
			Log.err("^ DSS: The Source was " + filePath);
			result = STATUS_PERSISTING_ERROR;
			ioException.printStackTrace();
		}
		catch (JsonSyntaxException exception)
		{
			Log.err("^ DSS: persistEntities() for '" + entityName
					+ "' JsonSyntaxException: " + exception.getMessage());
			Log.err("^ DSS: The Source was " + filePath);
			result = STATUS_PERSISTING_ERROR;
		}
		catch (Exception exception)
		{
			Log.err("^ DSS: persistEntities() for '" + entityName
					+ "' JSONException: " + exception.getMessage());
			Log.err("^ DSS: The Source was " + filePath);
			result = STATUS_PERSISTING_ERROR;
			exception.printStackTrace();
		}
		finally
		{
			// jsr is non-null here only when an exception left a file open.
			StreamUtils.close(jsr);
		}
		
		return result;
	}
	
	/**
	 * return the operation's last set status. If this value isn't successful
	 * then the last operation was NOT sucessful
	 */
	private int getStatus()
	{
		// Locks the same monitor as setStatus so a read never interleaves with its check-then-set.
		synchronized (mStatus)
		{
			return mStatus.get();
		}
	}
	
	public boolean isMultiEventSelect()
	{
		return mIsMultiEventSelect;
	}
	
	private boolean shouldReportErrors()
	{
		return mIsMultiEventSelect || mForceReportErrors;
	}
	
	// Each call that finds the flag set sends notifyCancelled, so every downloader finishing after
	// cancellation sends one.
	private boolean hasUserCancelled()
	{
		final boolean result;
		if (mUserCancelled)
		{
			mNotificationHandler.notifyCancelled();
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	// Returns STATUS_OK, the first download or cancellation status, or STATUS_PERSISTING_ERROR.
	// Old rows are deleted only after every download succeeded. Since mStatus is never reset, a
	// second call on one instance returns any earlier error.
	public int initialiseDatabase(GenieEntity[] entities,
			final String dataVersion)
	{
		int finalResult = STATUS_OK;
		clearFolder();

		/* DOWNLOAD ENTITIES */
		entitiesDownload(entities, dataVersion);
		
		// Check if all files where downloaded ok
		int statusDownloading = getStatus();
		if (statusDownloading != STATUS_OK)
		{
			// Just return the error
			finalResult = statusDownloading;
		}
		else
		{
			// Delete all data in component tables to avoid duplicates
			entitiesDelete(entities);
			
			// Commit all files to DB
			int status = entitiesPersist(entities, dataVersion);
			if (status != STATUS_OK)
			{
				finalResult = status;
			}
		}
		
		// Runs whether persisting succeeded or failed, so downloaded files do not outlive the
		// call.
		clearFolder();
		return finalResult;
	}
	
	// getAndIncrement hands out the value before incrementing, so the first notification carries 0
	// and concurrent workers each get a distinct value.
	private void notifyEntityAction(Action action, final String entityName)
	{
		mNotificationHandler.notifyEntityAction(action,
				entityName,
				mProgress.getAndIncrement(),
				mProgressMax);
	}
	
	/**
	 * In order to control the flow of the service generation, this method will
	 * handle the conditional setting of the status field
	 */
	private void setStatus(final int status)
	{
		synchronized (mStatus)
		{
			// Example: worker A sets 7, then worker B tries 5; B's value is dropped and the status
			// stays 7.
			if ((status != STATUS_OK) && (mStatus.get() == STATUS_OK))
			{
				mStatus.set(status);
			}
		}
	}
	
	// Removes files under a directory but leaves the directory itself; each file gets two delete
	// attempts before a warning, and nothing is thrown on failure.
	private static void delete(File file) throws IOException
	{
		if (file.isDirectory())
		{
			for (File child : file.listFiles())
			{
				delete(child);
			}
		}
		// Try twice before warning
		else if (!file.delete() && !file.delete())
		{
			Log.warn("^ DSS: Could not delete file: "
					+ file.getAbsolutePath());
		}
	}
	
	private static void sortFileArray(final File[] fileArray)
	{
		sortFilesAlpahabetically(fileArray);
	}
	
	private static void sortFilesAlpahabetically(final File[] fileArray)
	{
		Comparator<File> comp = new Comparator<File>()
		{
			@Override
			public int compare(File f1, File f2)
			{
				// String.compareTo orders uppercase before lowercase, so "Zed_1.json" sorts before
				// "alpha_1.json".
				return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
			}
		};
		
		Arrays.sort(fileArray, comp);
	}
	
	// Each downloader task gets its own persister, bound to the platform's current namespace and
	// sharing this operation's notification handler.
	private CommonNetworkPersister getCommonPersister()
	{
		return new CommonNetworkPersister(PlatformManager.platform().currentNamespace(), mNotificationHandler);
	}
}
