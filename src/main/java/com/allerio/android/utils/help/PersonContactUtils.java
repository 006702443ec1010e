package com.allerio.android.utils.help;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.android.utils.string.StringUtils;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Fills the name, address and contact parts of exhibitor, speaker and POI details.
 */
public class PersonContactUtils {

    /** Address columns, joined in this order. */
    private static final String[] ADDRESS_COLUMNS = {
        "address_address1", "address_address2", "address_address3", "address_town",
        "address_county", "address_postCode", "address_country"
    };

    /** Contact column to value view; each value view sits in a row with the id in CONTACT_ROWS. */
    private static final String[] CONTACT_COLUMNS = {
        "contact_telephone", "contact_telephone2", "contact_fax", "contact_email", "contact_www",
        "contact_twitter", "contact_youtubeUrl", "contact_facebook", "contact_blogUrl", "contact_linkedIn"
    };
    private static final int[] CONTACT_VIEWS = {
        R.id.phone, R.id.phone2, R.id.fax, R.id.email, R.id.web,
        R.id.twitter, R.id.youtube, R.id.facebook, R.id.blog, R.id.linkedin
    };
    private static final int[] CONTACT_ROWS = {
        R.id.phone_layout, R.id.phone2_layout, R.id.fax_layout, R.id.email_layout, R.id.web_layout,
        R.id.twitter_layout, R.id.youtube_layout, R.id.facebook_layout, R.id.blog_layout, R.id.linkedin_layout
    };

    /**
     * Sets the text and shows the view; empty text hides it. Returns true when shown.
     */
    public static boolean setText(final TextView view, final String text) {
        if (view == null) {
            return false;
        }
        if (StringUtils.has(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        view.setText("");
        view.setVisibility(View.GONE);
        return false;
    }

    /**
     * The row's address parts joined with ", ", or "" when it has none.
     */
    public static String buildAddressStringForDecoding(final EasyCursor cursor) {
        final StringBuilder sb = new StringBuilder();
        for (final String column : ADDRESS_COLUMNS) {
            final String part = cursor.optString(column);
            if (StringUtils.has(part)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * Fills the contact rows of a details view from the cursor and hides the empty ones. Each
     * shown row's leading icon is tinted with titleColour (if given). With linkify, phone numbers,
     * e-mail and web addresses become tappable. Returns true when at least one row is shown.
     */
    public static boolean populateContactDetails(final Activity activity, final View detailsView, final EasyCursor cursor,
            final boolean linkify, final Integer titleColour) {
        int shown = 0;
        for (int i = 0; i < CONTACT_COLUMNS.length; i++) {
            final View row = detailsView.findViewById(CONTACT_ROWS[i]);
            final TextView value = (TextView) detailsView.findViewById(CONTACT_VIEWS[i]);
            final String data = cursor.optString(CONTACT_COLUMNS[i]);
            if (row == null || value == null) {
                continue;
            }
            if (StringUtils.has(data)) {
                shown++;
                row.setVisibility(View.VISIBLE);
                value.setText(data.trim());
                if (linkify) {
                    Linkify.addLinks(value, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
                }
                if (titleColour != null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
                    final View icon = ((ViewGroup) row).getChildAt(0);
                    if (icon instanceof ImageView) {
                        ((ImageView) icon).setColorFilter(titleColour.intValue(), PorterDuff.Mode.MULTIPLY);
                    }
                }
            } else {
                row.setVisibility(View.GONE);
            }
        }

        final View container = detailsView.findViewById(R.id.further_info_container);
        final View header = detailsView.findViewById(R.id.further_info_header);
        if (shown == 0) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            if (header != null) {
                header.setVisibility(View.GONE);
            }
        } else if (header != null) {
            UIUtils.setHeaderText(header, R.string.further_info, activity);
        }
        return shown > 0;
    }
}
