/*
 * Shows the details of one product, chosen by the "entity_id" intent extra. onCreate opens cursors
 * for the product row and then for its exhibitors and downloadables, and collects its image URLs;
 * if the product row is not valid the activity finishes instead of building the UI. populateUI
 * fills the header, gallery, description and contact rows into a details view that goes first into
 * a MergeAdapter. setupTabs then appends the downloadables and, optionally, the exhibitors
 * sections and shows the merged list as a single "info" page of a ViewPager. The cursors are
 * requeried in onResume and closed in onDestroy.
 */
package com.allerio.android.activities.products;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.adapters.base.ImageAdapter;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.actionbar.GenieBottomActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.managers.feedback.FeedbackManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.ExhibitorConfig;
import com.ixnelio.android.db.config.widgets.ProductConfig;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

public class ProductDetailsActivity extends GenieEntityDetailsActivity {
    public static final String ENTITY_KIND = "products";
    public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.PRODUCTS;
    public static final GenieWidget ENTITY_WIDGET = GenieWidget.PRODUCTS;
    public static final GenieWidget ENTITY_WIDGET_FAV = GenieWidget.MY_PRODUCTS;
    public static final GenieWidget ANALYTICS_WIDGET = GenieWidget.PRODUCTS;
    public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_PRODUCTS;

    /**
     * Intent extra key; when true, setupTabs leaves the exhibitor section out of the info list. A
     * missing extra reads as false.
     */
    public static final String EXTRA_HIDE_EXHIBITOR_DETAILS = "hide_exhibitor";

    /**
     * Opened in onCreate only when the product row is valid and closed in onDestroy;
     * mCursorProducts must be positioned on the product row, since its columns are read directly.
     */
    private EasyCursor mCursorProducts;
    private EasyCursor mCursorDownloadables;
    private EasyCursor mCursorExhibitors;
    /**
     * Main image first, then any extra product images, with empty URLs dropped.
     */
    private ArrayList<String> mImageUrls;

    private TextView mDescription;
    private TextView mName;
    private Gallery mGallery;

    private boolean mHideExhibitorDetails;
    private ProductConfig mCfgProduct;
    private ExhibitorConfig mCfgExhibitor;

    /**
     * Collects the details view, the downloadables section and the exhibitors section so that they
     * scroll as one list on the info page.
     */
    private MergeAdapter mInfoMergeAdapter;

    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;

    // Handles feedback for this product
    private FeedbackManager mFeedbackManager;

    private GenieConnectDatabase mDb;

    @Override
    public String getEntityKind() {
        return ENTITY_KIND;
    }

    @Override
    public Noun.NounKey getEntityNounKey() {
        return ENTITY_NOUN_KEY;
    }

    /**
     * Builds the image list from mainImageUrl on the product row, added only if non-empty,
     * followed by every non-empty URL in column 0 of the images cursor, read until it is past its
     * last row. For example, a main URL "a" and image rows "" and "b" give ["a", "b"]. The images
     * cursor is used only here, so it is closed before returning.
     */
    private ArrayList<String> getImages() {
        final ArrayList<String> imagelist = new ArrayList<String>();
        EasyCursor cursorImages = getDatabase().getProductsDb().getProductImagesUrl(getEntityId());
        String productUrl = mCursorProducts.getString("mainImageUrl");

        if (StringUtils.has(productUrl)) {
            imagelist.add(productUrl);
        }
        if (cursorImages != null) {
            while (!cursorImages.isAfterLast()) {
                String url = cursorImages.getString(0);
                if (StringUtils.has(url)) {
                    imagelist.add(url);
                }
                cursorImages.moveToNext();
            }
            close(cursorImages);
        }
        return imagelist;
    }

    /**
     * Shows the URLs as thumbnails in the header gallery, scaled with FIT_CENTER.
     */
    private void showPhotos(final ArrayList<String> imagelist) {
        final ImageAdapter ia = new ImageAdapter(imagelist, ImageView.ScaleType.FIT_CENTER, R.layout.product_thumbnail,this);
        mGallery.setAdapter(ia);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_entity);

        /* Initialize intent data  */
        final Bundle extras = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent, so a missing id looks up product 0.
        setEntityId(extras.getLong("entity_id"));

        mHideExhibitorDetails = extras.getBoolean(EXTRA_HIDE_EXHIBITOR_DETAILS);

        /* Title Bar */
        getActionbarCommon().setTitle(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR));

        /* Initialize database cursors */
        mDb = getDatabase();
        // The rest of setup runs only if this lookup returns a valid cursor; otherwise finish() is
        // called.
        mCursorProducts = mDb.getProductsDb().getById(getEntityId());

        if (!isCursorValid(mCursorProducts)) {
            /* We have finished! */
            finish();
        } else {
            // The product's exhibitor column is read as text and turned into a Long, or into null
            // when absent; Long.valueOf throws NumberFormatException for non-numeric text.
            String exhibitorIdStr = mCursorProducts.getString("exhibitor");
            Long exhibitorId;
            if (exhibitorIdStr != null) {
                exhibitorId = Long.valueOf(exhibitorIdStr);
            } else {
                exhibitorId = null;
            }
            // Both the product id and the product's own exhibitor id are passed, so the exhibitor
            // query can use either.
            mCursorExhibitors = mDb.getExhibitorsDb().getExhibitorsForProduct(getEntityId(), exhibitorId);
            mCursorDownloadables = mDb.getDownloadablesDb().getDownloadablesForProduct(getEntityId());

            // getImages reads mCursorProducts, so it must run after the validity check above.
            mImageUrls = getImages();
            mCfgExhibitor = getWidgetConfig().getExhibitors();

            // Created before populateUI because both populateUI and setupTabs add their sections
            // to it.
            mInfoMergeAdapter = new MergeAdapter();

            mCfgProduct = getWidgetConfig().getProducts();

            populateUI();
        }

        // This runs even on the branch that called finish(): the post action is shown when any
        // dashboard widget is an activity stream.
        for (final WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()){
            if (listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
                getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The three cursors are closed before the base class tears down.
        close(mCursorProducts);
        close(mCursorExhibitors);
        close(mCursorDownloadables);

        super.onDestroy();
    }

    /**
     * mFeedbackManager is assigned in populateUI, which runs only when the product row was valid.
     */
    public void onFeedbackClick(View v) {
        mFeedbackManager.showFeedback();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

        // Downloadable rows get the download dialog here only when the new downloadables flag is
        // off; every other click goes to the base class.
        if (v.getId() == R.id.downloadable_row && !IfDefs.isUseNewDownloadables()) {
            // The row tag holds the downloadable id as text; tryLong returns 0 when it can't be
            // parsed.
            final long downloadable_id = ValueCheck.tryLong(v.getTag().toString(), 0L);
            final DownloadAlertDialogUtils manager =

                    new DownloadAlertDialogUtils(downloadable_id, this, mCursorDownloadables);
            final AlertDialog ad = manager.getProperAlertDialog();

            // The helper may return no dialog, in which case nothing is shown.
            if (ad != null) {
                ad.show();
            }

        } else {
            super.onItemClick(parent, v, position, id);
        }
    }

    @Override
    protected void onResume() {
        // Requerying before super.onResume lets the exhibitor and downloadable lists pick up data
        // that changed while the activity was in the background.
        requery(mCursorExhibitors);
        requery(mCursorDownloadables);
        super.onResume();
    }

    public void onShareClick(final View v) {
        // The title is the product name put into the share format string, then a space and the
        // short event name; the message adds a blank line and the share URL.
        final String shareTitle = String.format(getString(R.string.share_product_format), getEntityName()) + " " + getConfig().getEventNameShort();
        final String shareMsg = shareTitle + "\n\n" + getShareUrl();

        final ShareManager shareMgr =
                new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
        shareMgr.share(v, shareTitle, shareMsg, getEntityKind(), getEntityId());
    }

    /**
     * Populate the UI with the correct data
     * Called after data variables have been successfully initialised
     */
    private void populateUI() {
        /* Header */
        setHeader((ViewGroup)findViewById(R.id.header_product_gallery));
        // The header layout is hidden by default, so it is made visible here.
        getHeader().setVisibility(View.VISIBLE);

        mName = (TextView)getHeader().findViewById(R.id.product_name);
        mGallery = (Gallery)getHeader().findViewById(R.id.productGallery);

        /* Get the DB fields */
        setEntityName(mCursorProducts.getString("name"));
        // Kept for onShareClick, which appends it to the shared message.
        setShareUrl(mCursorProducts.getString("shareUrl"));

        /* Title Bar */
        mName.setText(getEntityName());

        /* Details */
        final View vDetails = getLayoutInflater().inflate(R.layout.details_product_holo, null);
        // Added first, so the details appear above the downloadable and exhibitor sections that
        // setupTabs appends later.
        mInfoMergeAdapter.addView(vDetails);

        /* Details - Description */
        mDescription = (TextView)vDetails.findViewById(R.id.description);
        final String descString = mCursorProducts.getString("fullDescription");
        // A null or empty description hides both the description body and its header.
        if (descString != null && descString.length() > 0) {
            mDescription.setText(descString);
            UIUtils.setHeaderText(vDetails.findViewById(R.id.description_header), R.string.description, this);
        } else {
            vDetails.findViewById(R.id.description_layout).setVisibility(View.GONE);
            vDetails.findViewById(R.id.description_header).setVisibility(View.GONE);
        }

        /* Details Info */
        int infoCount = 0;

        // addInfoRow returns 1 for a shown row and 0 for a hidden one, so infoCount ends up as the
        // number of visible rows. Custom fields pass their configured names as labels.
        infoCount += addInfoRow(vDetails, mCursorProducts, "customField1", mCfgProduct.getCustomField1().getName(), R.id.customfield1_label, R.id.customfield1_value, R.id.customfield1_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "customField2", mCfgProduct.getCustomField2().getName(), R.id.customfield2_label, R.id.customfield2_value, R.id.customfield2_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "customField3", mCfgProduct.getCustomField3().getName(), R.id.customfield3_label, R.id.customfield3_value, R.id.customfield3_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "customField4", mCfgProduct.getCustomField4().getName(), R.id.customfield4_label, R.id.customfield4_value, R.id.customfield4_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "customField5", mCfgProduct.getCustomField5().getName(), R.id.customfield5_label, R.id.customfield5_value, R.id.customfield5_layout);

        // Contact rows pass no label and a labelViewId of 0, so they are shown whenever the column
        // has data.
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_telephone", null, 0, R.id.phone, R.id.phone_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_telephone2", null, 0, R.id.phone2, R.id.phone2_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_fax", null, 0, R.id.fax, R.id.fax_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_email", null, 0, R.id.email, R.id.email_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_www", null, 0, R.id.web, R.id.web_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_twitter", null, 0, R.id.twitter, R.id.twitter_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_youtubeUrl", null, 0, R.id.youtube, R.id.youtube_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_facebook", null, 0, R.id.facebook, R.id.facebook_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_blogUrl", null, 0, R.id.blog, R.id.blog_layout);
        infoCount += addInfoRow(vDetails, mCursorProducts, "contact_linkedIn", null, 0, R.id.linkedin, R.id.linkedin_layout);

        // If no info row is visible, the whole further info block, header included, is hidden.
        if (infoCount == 0) {
            vDetails.findViewById(R.id.further_info_container).setVisibility(View.GONE);
        } else {
            UIUtils.setHeaderText(vDetails.findViewById(R.id.further_info_header), R.string.further_info, this);
        }

        // The bottom action bar's feedback button is offered only when the manager reports that
        // feedback is available.
        mFeedbackManager = new FeedbackManager(this, getConfig(), GenieEntity.PRODUCT, getEntityId(), getEntityName());

        if (mFeedbackManager.isFeedbackAvailable()) {
            getBottomActionbar().showAction(GenieBottomActionbar.ACTION.FEEDBACK, true);
        }

        // The gallery stays visible only with at least one URL. Tapping a thumbnail opens
        // FullScreenCarousel with the whole list and the tapped position, so it starts on that
        // photo.
        if (mImageUrls != null && mImageUrls.size() > 0) {
            showPhotos(mImageUrls);
            mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                    final Intent i = new Intent(ProductDetailsActivity.this, FullScreenCarousel.class);
                    i.putExtra("photo", mImageUrls);
                    i.putExtra("photo_number", position);
                    i.putExtra("photoset_desc_1", getEntityName());
                    // The carousel gets the product name as its first description line and an
                    // empty second line.
                    i.putExtra("photoset_desc_2", "");
                    i.putExtra("extra_hide_view_original", true);
                    startActivityCarefully(i);
                }
            });
        } else {
            mGallery.setVisibility(View.GONE);
        }

        /* Shortcuts and Favourites */
        setupCommonUi(getConfig(), mCfgProduct.enableSharing(), mCursorProducts);

        // Runs last, so the details view is already the first section of the merge adapter.
        setupTabs();
    }

    /**
     * Builds the single info page. The downloadables section is added first and the exhibitors
     * section second, unless the hide extra was set; the merged list becomes one pager view titled
     * with the info string. The tab strip is hidden when the adapter reports that it should be.
     */
    protected void setupTabs() {
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        DetailsViewHelper detailsViewHelper = new DetailsViewHelper(this);
        detailsViewHelper.addDownloadableList(mCursorDownloadables, getString(R.string.downloads), mInfoMergeAdapter);
        if (!mHideExhibitorDetails) {
            detailsViewHelper.addExhibitorList(mCursorExhibitors, getConfig().getNoun(Noun.NounKey.EXHIBITORS, Noun.NounType.PLURAL), mInfoMergeAdapter, mCfgExhibitor.showType());
        }
        mViewAdapter.addView(detailsViewHelper.createListView(mInfoMergeAdapter, getString(R.string.info)), getString(R.string.info));

        mViewPager.setAdapter(mViewAdapter);

        // The indicator is bound only after the pager has its adapter; notifyDataSetChanged then
        // rebuilds the tabs from it.
        mIndicator.setViewPager(getViewPager());
        mIndicator.notifyDataSetChanged();

        if (mViewAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one info row and returns 1 if it is shown, 0 if it is hidden. A row is shown when the
     * column is non-null and either a label is given or there is no label view (labelViewId <= 0).
     * For example, customField1 with data "Red" but a null configured name has a label view id
     * above 0, so the row is hidden and 0 is returned.
     */
    private int addInfoRow(final View v, final EasyCursor cursor, final String key, final String label, final int labelViewId, final int dataViewId, final int rowViewId) {

        final String data = cursor.optString(key);

        int visible = 0;

        if ((data != null) && ((label != null) || (labelViewId <= 0))) {
            visible = 1;

            if (label != null) {
                ((TextView)v.findViewById(labelViewId)).setText(label);
            }

            LinearLayout layout = (LinearLayout) v.findViewById(rowViewId);
            // If the row starts with an icon, it is tinted by multiplying it with the details
            // title colour.
            View firstChild = layout.getChildAt(0);
            if (firstChild instanceof ImageView) {
                ((ImageView)firstChild).setColorFilter(getActionbarCommon().getDetailsTitleColour(), PorterDuff.Mode.MULTIPLY);
            }
            ((TextView)v.findViewById(dataViewId)).setText(data);
        } else {
            // Only the row is hidden; the caller hides the whole container when every row returns
            // 0.
            v.findViewById(rowViewId).setVisibility(View.GONE);
        }

        return visible;
    }
}
