/*
 * Base detail screen for one kind of entity: subclasses supply the kind and its noun key, set the
 * id, name, logo and share URL, then call setupCommonUi once their data is loaded. setupCommonUi
 * reads favourite, note, map and permission state and draws the action bar buttons from it. A star
 * tap goes through setFavourite (login and ACL checks, optional confirmation), then
 * favStep1ServerValidation (optional server check), then favStep2Commit, which resolves an
 * internal favourite intent and updates the star. A note tap opens the note editor, whose result
 * comes back through onActivityResult to update the note state.
 */
package com.allerio.android.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.activities.ActivityStreamPostActivity;
import com.allerio.android.activities.notes.NoteEditActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.asynctasks.OpenMapLocationTask;
import com.allerio.android.utils.asynctasks.ValidateFavouritingOnServerTask;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.genieintent.GenieIntent;
import com.allerio.android.utils.genieintent.GenieIntentAction;
import com.allerio.android.utils.genieintent.GenieIntentOrigin;
import com.allerio.android.utils.genieintent.GenieIntentResolver;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.intents.NavigationIntent;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.features.ActionsAllowed;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.datastore.acl.Acl;
import com.ixnelio.android.db.datastore.acl.AclPermissionGroup;
import com.ixnelio.android.db.datastore.acl.PermissionGroupAction;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Map;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * List rows in subclasses can use this activity as their click listener, which hands every row
 * click to Navigation.onEntityItemClick.
 */
public abstract class GenieEntityDetailsActivity extends GenieViewPagerActivity implements AdapterView.OnItemClickListener {
	private ViewGroup mHeader;
	/**
	 * Stays -1 until a subclass calls setEntityId; every lookup, intent and log line in this class
	 * uses it as the entity's key.
	 */
	private long mCurrentEntityId = -1;
    /**
     * Only the cursor-based setupCommonUi sets this, so onViewMapClick shows the "no maps" dialog
     * until that has run.
     */
    private boolean mInteractiveMapsPresent = false;
    private String mCurrentEntityName;
    private String mCurrentShareUrl;
    /**
     * Both availability flags are filled from the feature config's allowed actions for this entity
     * kind in setupCommonUi.
     */
    private boolean mNoteActionAvailable;
    private boolean mFavouriteActionAvailable;
    private boolean mFavouriteDeletable;
    private String mLogoUrl;
    private boolean mIsFavourite;
    private boolean mHasNote;
    /**
     * A non-empty value makes setFavourite ask the user to confirm before adding a favourite; it
     * is read from the cursor's addToAgendaMessage column.
     */
    private String mAddToFavouritesMessage;
    /**
     * Loaded from the cursor's permissionGroup id and passed to the ACL check whenever the user
     * tries to favourite.
     */
    private AclPermissionGroup mPermissionGroup;

    public static final String ENTITY_KIND = "YOU FORGOT TO OVERRIDE";
	public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.NONE;

	/**
	 * The returned kind string is turned into a GenieEntity for feature, ACL and intent lookups,
	 * and is also used as the note key.
	 */
	public abstract String getEntityKind();
	public abstract Noun.NounKey getEntityNounKey();

	/**
	 * The star is drawn active when isOptionVisible is true and either favouriting is allowed or
	 * the item is already a favourite. This keeps an existing favourite visible after the feature
	 * is switched off. For example, with the feature off, mIsFavourite true and isOptionVisible
	 * true, appearActive ends up true.
	 */
	protected void displayFavButtonIfApplicable(boolean isOptionVisible) {
		boolean appearActive = false;
		if(isFavouriteActionAvailable()){
			appearActive = isOptionVisible;//if function returns true its active
		} else {
			//if there are favourite items
			if(getIsFavourite()){
				//function isn't active but we have favourites to show
				appearActive = isOptionVisible;
			}
		}

		//show icons here if needs
		getBottomActionbar().showActionFavourite(appearActive, mIsFavourite);
	}

	/**
	 * Follows the same rule as the favourite button, with note permission and mHasNote in place of
	 * the favourite flags.
	 */
	protected void displayNoteButtonIfApplicable(boolean isOptionVisible) {
		boolean appearActive = false;
		if(isNoteActionAvailable()){
			appearActive = isOptionVisible;//if function returns true its active
		} else {
			//if there are notes items
			if(mHasNote){
				//function isn't active but we have notes to show
				appearActive = isOptionVisible;
			}
		}


		getBottomActionbar().showActionNote(appearActive, mHasNote);
	}

	/**
	 * When the feature config requires server validation for this kind, the change is sent to
	 * ValidateFavouritingOnServerTask as ADD or REMOVE. It is committed only if the result is
	 * successful; a failed check leaves the local state as it was. When offline, a dialog is shown
	 * and nothing changes.
	 */
	private void favStep1ServerValidation(final boolean fav){
		final GenieEntity entity = GenieEntity.fromString(getEntityKind());
		final boolean checkWithServer = getFeatureConfig().getMyEventFeatures().getAllowedActions().isActionAllowed(entity,ActionsAllowed.Action.FAVOURITE_SERVER_VALIDATED);
		if(checkWithServer){
			// Check network connectivity here
			if (isConnected()) {
				AsyncTaskUtils.execute(new ValidateFavouritingOnServerTask(this, entity, getEntityId(), fav ? Udm.FavouriteAction.ADD : Udm.FavouriteAction.REMOVE){
					@Override
					public void onPostExecute(FavouritingOnServerResult result) {
						super.onPostExecute(result);

						if(result.isSuccessful()){
							favStep2Commit(fav);
						}
					}
				});
			} 
			else {
				/** NEEDS NETWORK TO VALIDATE, BUT NOT CONNECTED. INFORM THE USER **/
				UserNotificationManager.showDialogNetworkRequiredForValidation(this);
			}
		} else {
			favStep2Commit(fav);
		}
	}

	/**
	 * Builds an internal FAVS_ADD or FAVS_REMOVE intent for this kind, id and namespace and
	 * resolves it. Only after that call does it store the new state and flip the star, so the UI
	 * follows the resolved action.
	 */
	private void favStep2Commit(final boolean fav){
		final GenieIntent intent = new GenieIntent.Builder().setEntity(GenieEntity.fromString(getEntityKind()))
				.setEntityId(getEntityId())
				.setNamespace(getConfig().getNamespace())
				.setAction(fav? GenieIntentAction.FAVS_ADD : GenieIntentAction.FAVS_REMOVE)
				.setOrigin(GenieIntentOrigin.INTERNAL)
				.build();
		GenieIntentResolver.resolveIntent(this, intent);
		mIsFavourite = fav;
		getBottomActionbar().toggleFavourite(mIsFavourite);
	}

	public long getEntityId() {
		return mCurrentEntityId;
	}

	public String getEntityName() {
		// When entity ids are shown, the id is joined to the name. The combined text then also
		// reaches the note extras and the full-screen image title.
		return (IfDefs.isShowEntityIdsEnabled()) ? EntityAdaptorUtils.joinIdAndName(mCurrentEntityId, mCurrentEntityName,true) : mCurrentEntityName;
	}

	public boolean getHasNote() {
		return mHasNote;
	}

	protected ViewGroup getHeader() {
		return mHeader;
	}

	public boolean getIsFavourite() {
		return mIsFavourite;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	protected AclPermissionGroup getPermissionGroup() {
		return mPermissionGroup;
	}


	public String getShareUrl() {
		return mCurrentShareUrl;
	}

	protected boolean isCursorValid(Cursor cursor) {
		boolean valid = true;
		// Rejects a null cursor, one with no rows or no columns, or one positioned after the last
		// row. Callers should stop loading when this returns false, because the toast has already
		// been shown.
		if (cursor == null || cursor.getCount() < 1 || cursor.getColumnCount() < 1 || cursor.isAfterLast()) { 
			UserNotificationManager.showToast(this, R.string.sorry_nothing_found, UserNotificationManager.ToastType.FAILURE);
			Log.warn("^ ENTITY: Was asked to open invalid " + getEntityKind() + ": " + getEntityId());
			valid = false;
		}

		return valid;
	}

	protected boolean isFavouriteActionAvailable() {
		return mFavouriteActionAvailable;
	}

	protected boolean isFavouriteDeletable() {
		return mFavouriteDeletable;
	}

	protected boolean isNoteActionAvailable() {
		return mNoteActionAvailable;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// 10001: note details request
		if (requestCode == NoteEditActivity.ACTION_EDIT_NOTE) {
			Log.debug("^ ENTITY: onActivityResult(" + requestCode + "," + resultCode + ")");

			switch (resultCode) {
			case NoteEditActivity.RESULT_NOTE_SAVED: {
				// Note added
				mHasNote = true;
				getBottomActionbar().toggleNote(mHasNote);
				break;
			}
			case NoteEditActivity.RESULT_NOTE_DISCARDED: {
				// Note deleted
				mHasNote = false;
				getBottomActionbar().toggleNote(mHasNote);
				break;
			}
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	//share with activity streams
	public void onActivityStreamPost(View view) {
		// An anonymous visitor is sent to LoginActivity for a result instead.
		if(VisitorLoginManager.isVisitorAuthenticated(this)) {
			EasyCursor ec = null;
			Intent intentActStreamPost = new Intent(this,ActivityStreamPostActivity.class);
			GenieEntity type = null;

			// Each recognised kind picks its GenieEntity and loads that entity's row from the
			// matching table. For any other kind, type and ec stay null and nothing is posted.
			if(getEntityKind() == "exhibitors") {
				type = GenieEntity.EXHIBITOR;
				ec = getDatabase().getExhibitorsDb().getExhibitorDetails(getEntityId());
			} else if(getEntityKind() == "visitors") {
				type = GenieEntity.VISITOR;
				ec = getDatabase().getVisitorsDb().getVisitors(getEntityId(), null, false, -1);
			} else if(getEntityKind() == "products") {
				type = GenieEntity.PRODUCT;
				ec = getDatabase().getProductsDb().getById(getEntityId());
			} else if(getEntityKind() == "poi") {
				type = GenieEntity.POI;
				ec = getDatabase().getPoisDb().getById(getEntityId());
			} else if(getEntityKind() == "downloadables") {
				type = GenieEntity.DOWNLOADABLE;
				ec = getDatabase().getDownloadablesDb().getDownloadable(getEntityId());
			} else if(getEntityKind() == "sessions") {
				type = GenieEntity.SESSION;
				ec = getDatabase().getSessionsDb().getSession(getEntityId());
			} else if(getEntityKind() == "subsessions") {
				type = GenieEntity.SUBSESSION;
				ec = getDatabase().getSubSessions().getById(getEntityId());
			} else if (getEntityKind() == "speakers") {
				type = GenieEntity.SPEAKER;
				ec = getDatabase().getSpeakersDb().getById(getEntityId());
			}

			// The post screen opens only when a row was found and the kind was recognised.
			if(ec != null && ec.getCount() > 0 && type != null) {
				intentActStreamPost.putExtra("ENTITY_EXTRA",new GenericEntityWrapper(this,type,ec));
				startActivity(intentActStreamPost);
			}
			// The cursor is closed on every path through this branch, including when nothing was
			// posted.
			close(ec);
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("is_home", false);
			startActivityForResult(i, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
		}
	}

	public void onFavouriteClick(final View v) {
		// Toggles the favourite, with the login screen allowed to open if needed.
		setFavourite(!mIsFavourite);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Navigation.onEntityItemClick(this, parent, view, position, id);
	}

	public void onMugshotClick(final View view) {
		// Nothing opens when the logo URL is empty, because showFullScreenImage checks for that.
		showFullScreenImage(getLogoUrl(), getEntityName(),"");
	}

	public void onNoteClick(final View view) {
		final Bundle intentExtras = new Bundle();
		// Looks up the id of the note already attached to this entity so the editor can open it
		// for editing or deleting.
		final long associatedNoteId = getDataStore().getDB().getNotes().getNoteId(getEntityKind(), getEntityId());

		// Add detail data for resulting note
		intentExtras.putString("NOTE_ASSOC_ENTITY_NAME", getEntityName());
		intentExtras.putString("NOTE_ASSOC_ENTITY_IMAGEURL", getLogoUrl());
		intentExtras.putString("NOTE_ASSOC_ENTITY_TYPE", getEntityKind());
		intentExtras.putLong("NOTE_ASSOC_ENTITY_ID", getEntityId());
		intentExtras.putBoolean("NOTE_ASSOC_ENTITY_IS_FAV", mIsFavourite);
		intentExtras.putBoolean("NOTE_ASSOC_ENTITY_HAS_NOTE", mHasNote);

		// Launch with existing data to edit / delete
		final NavigationIntent intent = GenieIntentFactory.getEntityDetailsIntent(this, GenieEntity.NOTE, associatedNoteId, intentExtras);
		// ACTION_EDIT_NOTE is the request code that onActivityResult matches when the editor
		// returns.
		startActivityForResult(intent.getIntent(), NoteEditActivity.ACTION_EDIT_NOTE);
	}

	public void onViewMapClick(final View view) {
		if (mInteractiveMapsPresent) {
			// Get the venue ID and launch the map view on it
			AsyncTaskUtils.execute(new OpenMapLocationTask(this,(String)view.getTag()));
		}
		else {
			// Tell the user there are no maps available
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(getConfig().getNoun(Noun.NounKey.FLOORPLANS,Noun.NounType.PLURAL)).setMessage(R.string.maps_uninimplemented_msg).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					// Do nothing - just close
				}
			}).create().show();
		}

	}

	protected void setEntityId(final long entityId) {
		mCurrentEntityId = entityId;
	}

	protected void setEntityName(final String entityName) {
		mCurrentEntityName = entityName;
	}

	/**
	 * Sets the favourite state
	 * @param fav - true if setting favourite, false if unsetting
	 */
	public void setFavourite(final boolean fav) {
		setFavourite(fav, true);
	}

	public void setFavourite(final boolean fav, boolean allowLaunchLogin) {
		// allowLaunchLogin decides whether the security check may open the login screen. When no
		// visitor is logged in, the method does nothing more.
		final boolean visitorLoggedIn = VisitorLoginManager.doCheckFavouriteSecurity(this,GenieEntity.fromString(getEntityKind()), allowLaunchLogin);

		if (visitorLoggedIn) {
			// The ACL check uses the logged-in visitor's credentials against the group loaded by
			// the cursor-based setupCommonUi.
			boolean canFavouriteItem = Acl.getInstance(this).canPerformAction(VisitorLoginManager.getVisitorCredentials(this), PermissionGroupAction.FAVOURITE, mPermissionGroup);
			if(!canFavouriteItem){
				// The refusal names the entity with its singular noun, then adds the group's own
				// failure message on a new line.
				String dialogMessage = getString(R.string.msg_no_permissions_to_favourite, getConfig().getNoun(this.getEntityNounKey(), Noun.NounType.SINGULAR)) + "\n" + mPermissionGroup.getPermissionFailureMessage();
				UserNotificationManager.createDialogueOk(this, dialogMessage).show();
			}else {
				// Do add favourite
				if (!mIsFavourite && StringUtils.has(mAddToFavouritesMessage)) {
					// If trying to favourite and requires notification
					final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage(mAddToFavouritesMessage);
					dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							favStep1ServerValidation(fav);
						}
					});
					dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
						}
					});
					dialog.show();
				} else {
					favStep1ServerValidation(fav);
				}
			}
		}
	}

	protected void setHeader(final ViewGroup headerView) {
		mHeader = headerView;
	}

	public void setLogoUrl(final String logoUrl) {
		mLogoUrl = logoUrl;
	}

	protected void setShareUrl(final String shareUrl) {
		mCurrentShareUrl = shareUrl;
	}

	/**
	 * The share action appears only when a share URL is set and includeShare is true, so
	 * setShareUrl must be called first. The passed flags overwrite the stored favourite and note
	 * state, and both buttons are then redrawn as visible.
	 */
	protected void setupCommonUi(final AppConfig config, final boolean includeShare, final boolean isFavourite, final boolean hasNote) {
		if (StringUtils.has(getShareUrl()) && includeShare) {
			getActionbar().showAction(GenieActionbar.ACTION.SHARE, true);
		}

		final GenieEntity entity = GenieEntity.fromString(getEntityKind());
		
       	mNoteActionAvailable =  getFeatureConfig().getMyEventFeatures().getAllowedActions().isActionAllowed(entity,ActionsAllowed.Action.NOTES);
       	mFavouriteActionAvailable = getFeatureConfig().getMyEventFeatures().getAllowedActions().isActionAllowed(entity,ActionsAllowed.Action.FAVOURITE_STAR);
		
		mIsFavourite = isFavourite;
		mHasNote = hasNote;
		
		displayFavButtonIfApplicable(true);
		displayNoteButtonIfApplicable(true);
	}


	/**
	 * The cursor must already be on the entity's row. Its addToAgendaMessage, permissionGroup,
	 * isFavourite and hasNote columns are read, then the flag-based setupCommonUi does the
	 * drawing.
	 */
	protected void setupCommonUi(final AppConfig config, final boolean includeShare, EasyCursor cursor) {
		if (StringUtils.has(getShareUrl()) && includeShare) {
			getActionbar().showAction(GenieActionbar.ACTION.SHARE, true);
		}

		// Check to see if interactive maps are implemented and set accordingly
		final EasyCursor maps = getDatabase().getMaps().getMaps(Map.MAP_TYPE_INTERACTIVE);
		// If any interactive map row exists, the map button launches the map task instead of
		// showing the "no maps" dialog.
		mInteractiveMapsPresent = ((maps.getCount() > 0) ? true : false);
		close(maps);

		mAddToFavouritesMessage = cursor.optString("addToAgendaMessage");
		mPermissionGroup = Acl.getInstance(this).getPermissionGroup(cursor.optLong("permissionGroup"));
		mIsFavourite = cursor.optBoolean("isFavourite");
		mHasNote = cursor.optBoolean("hasNote");

		setupCommonUi(config, includeShare, mIsFavourite, mHasNote);
	}

	/**
	 * Does nothing when imageUrl is empty. Null descriptions become empty strings, and the
	 * carousel gets a one-item list starting at index 0 with its "view original" option hidden.
	 */
	protected void showFullScreenImage(final String imageUrl, String photoSetDesc1, String photoSetDesc2) {
		if(StringUtils.has(imageUrl)){
			if(photoSetDesc1 == null){
				photoSetDesc1 = "";
			}
			if(photoSetDesc2 == null){
				photoSetDesc2 = "";
			}
			final Intent intentActivity = new Intent(this, FullScreenCarousel.class);
			final ArrayList<String> photo = new ArrayList<String>();
			photo.add(imageUrl);
			intentActivity.putExtra("photo", photo);
			intentActivity.putExtra("photo_number", 0);
			intentActivity.putExtra("photoset_desc_1", photoSetDesc1);
			intentActivity.putExtra("photoset_desc_2", photoSetDesc2);
			intentActivity.putExtra("extra_hide_view_original", true);
			startActivityCarefully(intentActivity);
		}
	}
}
