package com.ixnelio.android.db.config.badgecount;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Builds one BadgeCount per dashboard widget. Counts are not taken here; each badge queries the
 * database only when perform is called.
 */
public class BadgeCounter {

	private final GenieConnectDatabase mDb;

	public BadgeCounter() {
		// The database handle is fetched once per BadgeCounter and shared by every badge it
		// returns.
		mDb = DataStoreSingleton.getInstance(null).getDB();
	}	

	/**
	 * The namespace is used only by the favourite and notes counts; agenda and message counts
	 * ignore it. A widget with no case here gets a badge that always reports -1.
	 */
	public BadgeCount getBadgeForWidget(GenieWidget widget, final long namespace) {
		final BadgeCount bc;

		switch(widget){
		case MY_EXHIBITORS:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.EXHIBITOR, namespace);
				}
			};
			break;
		case MY_PRODUCTS:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.PRODUCT, namespace);
				}
			};
			break;
        case MY_SPEAKERS:
            bc = new BadgeCount() {
                @Override
                public int perform(Context context) {
                    return mDb.getUdm().getNumberOfFav(GenieEntity.SPEAKER, namespace);
                }
            };
            break;
		case MY_VISITORS:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.VISITOR, namespace);
				}
			};
			break;			
		// The agenda count follows the login state: a visitor with a primary group counts sessions
		// for that group, a visitor without one and a guest each use the no-group query with a
		// different flag.
		case MY_AGENDA:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					final LoginCredentials loginCredentials = VisitorLoginManager.getVisitorCredentials(context);	
					
					EasyCursor cursor;
					int sessionCount;
		        	// Filter the visitor's agenda using the visitor group.
					
					if (loginCredentials != null && loginCredentials.getVisitor() != null) {
						
						if (loginCredentials.getUsername() != null) {
				        	Log.debug("^ EVENT Filter LoginCreds UserName: " + loginCredentials.getUsername());
						}
						
						final String vgName = loginCredentials.getPrimaryVisitorGroupName();
						if (vgName != null) {
				        	Log.debug("^ EVENT Filter VG Name: " + vgName);
				        	
							// Each cursor is closed right after reading its count, so only the
							// number outlives this call.
							cursor = mDb.getSchedule().getCategoryFilteredScheduleForUserVisitorGroup(null, null, vgName, true);
							sessionCount = cursor.getCount();
							DbHelper.close(cursor);
						} else {
							cursor = mDb.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(null, null, false, true);
							sessionCount = cursor.getCount();
							DbHelper.close(cursor);
						}
					} else {
						// Not logged in as a visitor
						cursor = mDb.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(null, null, true, true);
						sessionCount = cursor.getCount();
						DbHelper.close(cursor);
					}
					
					return sessionCount;
				}
			};
			break;
		case MY_QRCODES:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.QRCODE_CUSTOM, namespace);
				}
			};
			break;
		case MY_DOWNLOADS:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.DOWNLOADABLE, namespace);
				}
			};
			break;
		case MY_INBOX:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					// Inbox and event badges both show the unread message count, taken from the
					// context rather than the namespace.
					return mDb.getUdm().messagesGetUnreadCount(context);
				}
			};
			break;
		case MY_POI:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfFav(GenieEntity.POI, namespace);
				}
			};
			break;
		case MY_EVENT:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().messagesGetUnreadCount(context);
				}
			};
			break;
		case MY_NOTES:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return mDb.getUdm().getNumberOfNotes(namespace);
				}
			};
			break;
		// -1 lets callers tell a widget with no badge apart from a real count of zero.
		default:
			bc = new BadgeCount() {
				@Override
				public int perform(Context context) {
					return -1;
				}
			};
			break;
		}

		return bc;
	}

}
