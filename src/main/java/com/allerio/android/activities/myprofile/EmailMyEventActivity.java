/*
 * Lets a user email themselves a summary of the modules they pick. onCreate keeps only the
 * configured modules that have at least one favourite or agenda entry. It fills the email field
 * from the logged-in visitor and, unless email entry is restricted, from device accounts, then
 * lists the modules as multi-choice rows. toggleButton, driven by row clicks and email edits,
 * shows the Send action only when the email matches the pattern and a row is checked.
 * onSendEmailClick runs SendEmail, which collects name/value pairs from each checked module, posts
 * them, toasts the outcome and finishes the activity.
 */
package com.allerio.android.activities.myprofile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieListActivity;
import com.allerio.android.adapters.other.EmailMyEventAdapter;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.constants.RegularExpressions;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.features.MyEventFeatures;
import com.ixnelio.android.db.config.widgets.MyEventConfig;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.providers.NetworkSender;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * When " My Event " is selected *
 * •	If user is logged in, their email address is associated with the “MyEvent” as the user
 * •	User is offered to select one or more of the Widgets they “favourited” to include in the email.
 * •	If no items were favourited they can still manually enter their email address
 * •	User can then choose the email address to send to choose widgets / favourites
 */
public class EmailMyEventActivity extends GenieListActivity implements AdapterView.OnItemClickListener {

    private EmailMyEventAdapter mAdapter;
    private List<GenieMobileModule> mModules;
    /**
     * One flag per filtered module, sized in onCreate; onItemClick flips entries, and the adapter
     * receives this same array.
     */
    private boolean[] mCheckedItems;

    private AutoCompleteTextView mEmail;
    private TextView mTvEmailMeMessage;
    private MyEventConfig mMyEventConfig;

    /**
     * Refreshed on each send click and passed to each module's toEmail and to the post, so both
     * know whether a visitor is logged in.
     */
    private boolean mIsLogged;
    /**
     * True when the feature mode is LOGGED_IN_CANNOT_EDIT_EMAIL; then the email field is disabled,
     * device accounts are skipped and no email pair is sent.
     */
    private boolean mIsRestrictedEmailEntry;

    private boolean mHideAdvert = false;

    /**
     * Set only by setupInvalidEmailEmptyViewForLeadGenie and false otherwise, so
     * onOpenAppropriateWidgetClick does nothing unless that empty view was prepared.
     */
    private boolean mFindPeopleAvailable;

    /**
     * Re-evaluates the Send action after every edit; it is attached only when email entry is
     * editable.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            toggleButton();
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    };

    /**
     * Prepares the empty view shown when restricted entry finds no valid visitor email; its button
     * is shown only if Find People is a configured widget.
     */
    private void setupInvalidEmailEmptyViewForLeadGenie() {
        mFindPeopleAvailable = getWidgetConfig().isWidgetPresent(this, GenieWidget.FIND_PEOPLE);
        final View emptyView = findViewById(R.id.myEventLeadGenieEmpty);

        ((TextView) emptyView.findViewById(R.id.emptyViewMessage)).setText(StringUtils.addDrawableSpans(this, getString(R.string.label_leadgenie_you_do_not_have_a_valid_email_address)));
        emptyView.findViewById(R.id.emptyViewIcon).setVisibility(View.GONE);

        if (mFindPeopleAvailable) {
            ((TextView) emptyView.findViewById(R.id.emptyViewButton)).setText("Open");
            emptyView.findViewById(R.id.emptyViewButton).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.emptyViewButton).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the candidate addresses in order: the logged-in visitor's email first, then device
     * account names, each kept only if it matches EMAIL_ADDRESS_PATTERN. The LinkedHashSet drops
     * repeats but keeps first-seen order, so a visitor email that is also a device account appears
     * once, at index 0. Passing true skips device accounts and leaves at most one entry. The
     * result is never null but may be empty.
     */
    public List<String> getUserEmails(final boolean isLeadGenieEnabled) {
        final Set<String> accountSet = new LinkedHashSet<String>();

        final List<String> accountListReturned = new ArrayList<String>();
        final boolean isVisitorAuthenticated = VisitorLoginManager.isVisitorAuthenticated(this);
        if (isVisitorAuthenticated) {
            final LoginCredentials creds = VisitorLoginManager.getVisitorCredentials(this);
            if (creds != null && creds.getVisitor() != null) {
                final String visitorEmail = creds.getVisitor().getContact().getEmail();
                if (visitorEmail != null && RegularExpressions.EMAIL_ADDRESS_PATTERN.matcher(visitorEmail).matches()) {
                    accountSet.add(visitorEmail);
                }
            }
        }

        if (!isLeadGenieEnabled) {
            Account[] accounts;
            // Any failure while reading accounts, such as a missing permission, is treated as
            // having no accounts.
            try {
                final AccountManager accountManager = AccountManager.get(getApplicationContext());
                accounts = accountManager.getAccounts();
            } catch (final Exception e) {
                accounts = new Account[0];
            }

            for (final Account account : accounts) {
                if (RegularExpressions.EMAIL_ADDRESS_PATTERN.matcher(account.name).matches()) {
                    accountSet.add(account.name);
                }
            }
        }

        for (final String s : accountSet) {
            accountListReturned.add(s);
        }

        return accountListReturned;
    }

    /**
     * Reads the ListView's own checked positions rather than mCheckedItems; the sparse array can
     * hold false entries for unchecked rows, so each value is tested.
     */
    public boolean isAnyItemSelected() {
        final SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                if (checkedPositions.valueAt(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevent_list);

        mEmail = (AutoCompleteTextView) findViewById(R.id.autoCompleteEmail);
        mTvEmailMeMessage = (TextView) findViewById(R.id.emailme_message);

        mMyEventConfig = getWidgetConfig().getMyEvent();
        mTvEmailMeMessage.setText(mMyEventConfig.getEmailMeMyEventDesc());

        mModules = getWidgetConfig().getModules(this, mMyEventConfig.getEmailMyEventWidgets());

        // Drops modules that have nothing to send, so no empty rows are offered; mCheckedItems is
        // sized after this filter.
        mModules = removeUneededItems(mModules);

        mCheckedItems = new boolean[mModules.size()];

        mIsRestrictedEmailEntry = (getFeatureConfig().getMyEventFeatures().getEmailMyEventMode() == MyEventFeatures.EmailMyEventMode.LOGGED_IN_CANNOT_EDIT_EMAIL);

        // In restricted mode only the visitor email is looked up, because true skips device
        // accounts.
        final List<String> emails = getUserEmails(mIsRestrictedEmailEntry);

        boolean invalidLeadGenieEmail = false;

        if (mIsRestrictedEmailEntry) {
            mEmail.setEnabled(false);
            // Without a valid visitor address the user cannot type one, so further down the list
            // is replaced by the Lead Genie empty view.
            if (emails == null || emails.isEmpty() || emails.size() < 1) {
                invalidLeadGenieEmail = true;
            } else {
                mEmail.setText(emails.get(0));
                // Called directly because no text watcher is attached to the disabled field.
                toggleButton();
            }
        } else {
            if (emails != null && !emails.isEmpty() && emails.get(0) != null) {
                mEmail.setText(emails.get(0));
            }
            // All found addresses become autocomplete suggestions, and the first is prefilled
            // above.
            mEmail.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_text, R.id.text, emails));

            mEmail.addTextChangedListener(mTextWatcher);
            toggleButton();
        }

        if (mIsRestrictedEmailEntry && invalidLeadGenieEmail) {
            // An empty module list makes the ListView fall back to the empty view set just below.
            mModules = new ArrayList<GenieMobileModule>();
            mTvEmailMeMessage.setVisibility(View.GONE);
            mEmail.setVisibility(View.GONE);

            setupInvalidEmailEmptyViewForLeadGenie();
            getListView().setEmptyView(findViewById(R.id.myEventLeadGenieEmpty));
        } else {
            getListView().setEmptyView(findViewById(R.id.myEventEmpty));
            ((TextView) findViewById(R.id.myEventEmpty)).setText(mMyEventConfig.getEmailMeMyEventNoFavouritesText());
        }

        mAdapter = new EmailMyEventAdapter(this, mModules, mCheckedItems);

        // Multiple choice mode makes the ListView track checked rows itself; isAnyItemSelected and
        // SendEmail both read that state.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

        final Bundle b = getIntent().getExtras();
        if (b != null) {
            // Callers can pass hide_advert to suppress the advert; with no extras the advert is
            // shown.
            mHideAdvert = b.getBoolean("hide_advert", false);
        }

        if (!mHideAdvert) {
            showAdvert();
        }
    }

    // *****************************************
// *****************************************
// *********** Click handling *****************
// ***************************************** 
// *****************************************

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        //if you click the whole row we just check or uncheck the cb
        mCheckedItems[position] = !mCheckedItems[position];
        // The selection changed, so the Send action is re-evaluated and the rows are redrawn from
        // mCheckedItems.
        toggleButton();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the empty view's button: it opens Find People and closes this screen.
     */
    @Override
    public void onOpenAppropriateWidgetClick(final View v) {
        if (mFindPeopleAvailable) {
            Navigation.openWidget(this, getWidgetConfig().getModule(this, GenieWidget.FIND_PEOPLE));
            finish();
        }
    }

    /**
     * Login state is captured here, before the task starts, and then read from the background
     * thread. Without a connection or reachability, only a no-network toast is shown.
     */
    public void onSendEmailClick(final View v) {
        mIsLogged = VisitorLoginManager.isVisitorAuthenticated(this);
        if (isConnected() && ReachabilityManager.getInstance().isReady()) {
            AsyncTaskUtils.execute(new SendEmail());
        } else {
            UserNotificationManager.showToastNoNetwork(this);
        }
    }

// *********************************************
// *********** Asynctask for sending ***********
// *********************************************

    private class SendEmail extends AsyncTask<Boolean, Integer, Boolean> {

        // string to hold the message to display
        String message;

        /**
         * Builds the request from an email pair (unless entry is restricted) plus whatever each
         * checked module's toEmail appends. Connectivity is checked again because it may have
         * dropped since the click. Returns true only on a successful result. message gets the
         * confirmation, a server error text or the no-network text, and stays null when the post
         * returns null.
         */
        @Override
        protected Boolean doInBackground(final Boolean... params) {
            boolean res = false;

            final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            if (!mIsRestrictedEmailEntry) {
                try {
                    valuePairs.add(new BasicNameValuePair("email", mEmail.getText().toString()));
                } catch (final Exception e) {
                    // If reading the field fails, a placeholder value is sent instead of aborting
                    // the request.
                    valuePairs.add(new BasicNameValuePair("email", "Invalid Email"));
                    e.printStackTrace();
                }
            }

            final SparseBooleanArray checked = getListView().getCheckedItemPositions();
            // keyAt gives the row position, which indexes mModules because the adapter was built
            // from that list in order.
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    mModules.get(checked.keyAt(i)).toEmail(mIsLogged, valuePairs);
                }
            }

            if (NetworkUtils.isConnected(EmailMyEventActivity.this) && ReachabilityManager.getInstance().isReady()) {
                final NetworkSender net = new NetworkSender(EmailMyEventActivity.this);
                final NetworkResult netRes = net.postEmailMyEvent(valuePairs, mIsLogged);

                if (netRes != null && netRes.isSuccesful()) {
                    message = mMyEventConfig.getEmailMeMyEventConfirmation();
                    res = true;
                } else if (netRes != null) {
                    message = UserNotificationManager.getNetworkResultError(EmailMyEventActivity.this, netRes);
                }
            } else {
                message = getString(R.string.msg_no_network);
            }

            return res;
        }

        /**
         * Toasts only when a message exists, in success or failure style by result, and finishes
         * the activity in every case, even when nothing was sent.
         */
        @Override
        protected void onPostExecute(final Boolean result) {


            if (message != null && message.length() > 0) {
                if (result) {
                    UserNotificationManager.showToast(EmailMyEventActivity.this, message, UserNotificationManager.ToastType.SUCCESS);
                } else {
                    UserNotificationManager.showToast(EmailMyEventActivity.this, message, UserNotificationManager.ToastType.FAILURE);
                }
            }
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress indicator while the post runs; it is never hidden because the
            // activity finishes afterwards.
            getActionbar().showAction(GenieActionbar.ACTION.INDICATOR_LEFT, true);
        }
    }

    // Keeps only the modules that have at least one item
    private List<GenieMobileModule> removeUneededItems(final List<GenieMobileModule> modulesTmp) {
        // Counts per widget: inbox and notes count favourites only when logged in, so they are
        // dropped when logged out. The agenda counts rows from a schedule query chosen by login
        // state and primary visitor group. Any other widget counts its favourites, and a module
        // with a null widget keeps a count of 0 and is dropped.
        final List<GenieMobileModule> itemList = new ArrayList<GenieMobileModule>();
        final GenieConnectDatabase db = getDatabase();
        final long namespace = getConfig().getNamespace();

        final boolean loggedIn = VisitorLoginManager.isVisitorAuthenticated(this);

        for (final GenieMobileModule module : modulesTmp) {
            int count = 0;

            if (GenieWidget.MY_INBOX == module.getWidget()) {
                if (loggedIn) {
                    count = db.getUdm().getNumberOfFav(GenieEntity.MESSAGE, namespace);
                }
            } else if (GenieWidget.MY_NOTES == module.getWidget()) {
                if (loggedIn) {
                    count = db.getUdm().getNumberOfFav(GenieEntity.NOTE, namespace);
                }
            } else if (GenieWidget.MY_AGENDA == module.getWidget()) {
                final LoginCredentials loginCredentials = VisitorLoginManager.getVisitorCredentials(this);

                if (loginCredentials != null && loginCredentials.getVisitor() != null) {

                    // USER
                    if (loginCredentials.getUsername() != null) {
                        Log.debug("^ EVENT Filter LoginCreds UserName: " + loginCredentials.getUsername());
                    }

                    // VISITOR GROUP
                    final String vgName = loginCredentials.getPrimaryVisitorGroupName();

                    if (vgName != null) {
                        Log.debug("^ EVENT Filter VG Name: " + vgName);
                    }

                    EasyCursor c;
                    if (vgName != null) {
                        // Get the VG query if present
                        c = db.getSchedule().getCategoryFilteredScheduleForUserVisitorGroup(null, null, vgName, true);

                        count = c.getCount();
                        // Each cursor is closed right after counting, so none stays open across
                        // modules.
                        close(c);
                    } else {
                        // Otherwise if no VG is present use the other query
                        c = db.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(null, null, false, true);

                        count = c.getCount();
                        close(c);
                    }
                } else {
                    // Get the non-logged in query
                    final EasyCursor c = db.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(null, null, true, true);
                    count = c.getCount();
                    close(c);
                }
            } else if (module.getWidget() != null) {
                count = db.getUdm().getNumberOfFav(module.getWidget(), namespace);
            }

            if (count > 0) {
                itemList.add(module);
            }
        }
        return itemList;
    }

    public void toggleButton() {
        // Send is shown only when the whole text matches the email pattern and at least one row is
        // checked; for example, a valid address with no checked row keeps Send hidden.
        final Matcher matcher = RegularExpressions.EMAIL_ADDRESS_PATTERN.matcher(mEmail.getText().toString());

        if (matcher.matches() && isAnyItemSelected()) {
            getActionbar().showAction(GenieActionbar.ACTION.SEND, true);
        } else {
            getActionbar().showAction(GenieActionbar.ACTION.SEND, false);
        }
    }
}
