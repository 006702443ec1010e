/*
 * Shows one calendar block as a Button labelled with its title and keeps the block's id, times,
 * column, colour, item type and optional meeting status for callers to read back. The constructor
 * stores the data and reads the three meeting colours, then calls setLookAndFeel, which subclasses
 * override to draw their own background. The default look builds a mutated layered background: the
 * track layer is tinted with the block colour, the star layer shows only for starred blocks, and
 * setupMeetingsIcon picks one meeting icon and a body tint from the item type and status.
 * setDisabled later fades the body and border of that same background.
 */
package com.allerio.android.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.allerio.android.R;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.common.db.model.Meeting;

public class BlockView extends Button {

    /**
     * Alpha values run from 0 (invisible) to 255 (opaque), so 160 leaves a disabled body and
     * border about 63% opaque.
     */
    protected static final int ALPHA_GONE = 0;
    protected static final int ALPHA_VISIBLE = 255;
    protected static final int DISABLED_BLOCK_ALPHA = 160;

    /**
     * Indexes into the layers of R.drawable.btn_block; setLookAndFeel, setDisabled and
     * setupMeetingsIcon address layers only through these, so they must follow that drawable's
     * layer order.
     */
    private static final int DRAWABLE_LAYER_BODY = 0;
    private static final int DRAWABLE_LAYER_TARGET = 1;
    private static final int DRAWABLE_LAYER_STAR = 2;
    private static final int DRAWABLE_LAYER_BORDER = 3;
    private static final int DRAWABLE_LAYER_MEETING = 4;
    private static final int DRAWABLE_LAYER_MEETING_CONFIRMED = 5;
    private static final int DRAWABLE_LAYER_MEETING_PENDING = 6;
    private static final int DRAWABLE_LAYER_MEETING_ADHOC = 7;
    public static final int SPANNING_COLUMN = -1;

    private final long mBlockId;
    private final String mTitle;
    private final long mStartTime;
    private final long mEndTime;
    private final boolean mContainsStarred;
    private final int mColumn;
    protected final String mColour;

    private final SessionHelper.ScheduleItemType mItemType;

    /**
     * Meeting status code, or null when there is none; in that case a MEETING block gets the plain
     * meeting icon.
     */
    private final Integer mStatus;

    private final int mColourMeetingConfirmed;

    private final int mColourMeetingPending;

    private final int mColourAdhocMeeting;

    public BlockView(final Context context, final long blockId, final String title, final long startTime,
            final long endTime, final boolean containsStarred, final SessionHelper.ScheduleItemType itemType,
            final int column, final String colour,final Integer status) {
        super(context);
        mBlockId = blockId;
        mTitle = sanitiseText(title);
        mStartTime = startTime;
        mEndTime = endTime;
        mContainsStarred = containsStarred;
        mColumn = column;
        mColour = colour;
        mItemType = itemType;
        mStatus = status;

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setText(mTitle);
        // These colours must be read before setLookAndFeel runs below, because setupMeetingsIcon
        // uses them for the body tint.
        mColourMeetingConfirmed = getResources().getColor(R.color.meeting_confirmed);
        mColourMeetingPending = getResources().getColor(R.color.meeting_pending);
        mColourAdhocMeeting = getResources().getColor(R.color.meeting_adhoc);
        // Runs from the constructor, so an override in a subclass runs before that subclass's own
        // fields are assigned.
        setLookAndFeel(context);
    }

    public long getBlockId() {
        return mBlockId;
    }

    public int getColumn() {
        return mColumn;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public SessionHelper.ScheduleItemType getItemType() {
        return mItemType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDisabled() {

        setFocusable(false);
        setEnabled(false);

        // Needs the background to still be the layered drawable that setLookAndFeel set; the cast
        // fails for any other background.
        final LayerDrawable buttonDrawable = (LayerDrawable) getBackground();

        buttonDrawable.getDrawable(DRAWABLE_LAYER_BODY).setAlpha(DISABLED_BLOCK_ALPHA); // partly
                                                                                            // transparent
                                                                                            // for
                                                                                            // disabled
                                                                                            // state
        buttonDrawable.getDrawable(DRAWABLE_LAYER_BORDER).setAlpha(DISABLED_BLOCK_ALPHA);
    }

    protected void setLookAndFeel(final Context context) {

        final int textColor = Color.BLACK;
        setTextColor(textColor);
        setGravity(Gravity.LEFT);
        setTextSize(12);

        int accentColor = Color.WHITE;

        if (mColour != null && mColour.length() == 7) {
            try {
                accentColor = Color.parseColor(mColour);
            } catch (final Exception e) {
                // Likely an invalid color
            }
        }

        // mutate() gives this block its own state for every layer, so the tint, star alpha and body
        // filter set below (and the alphas of setDisabled) don't carry over to other blocks loaded
        // from the same resource.
        final LayerDrawable buttonDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.btn_block).mutate();

        // color the track
        buttonDrawable.getDrawable(DRAWABLE_LAYER_TARGET).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        // Starred blocks show the star layer at full alpha; all others hide it.
        buttonDrawable.getDrawable(DRAWABLE_LAYER_STAR).setAlpha(mContainsStarred ? ALPHA_VISIBLE : ALPHA_GONE);

        setupMeetingsIcon(buttonDrawable);

        UIUtils.setBackgroundDrawable(this, buttonDrawable);
    }

    /**
     * Shows at most one of the four meeting layers and sets or clears a tint on the body layer.
     * For example, a MEETING with a pending status tints the body with the pending colour and
     * shows only the pending layer, while an OTHER block shows no meeting layer and clears the
     * body filter.
     */
    private void setupMeetingsIcon(final LayerDrawable buttonDrawable) {
        // hide everything first

        buttonDrawable.getDrawable(DRAWABLE_LAYER_MEETING).mutate().setAlpha(ALPHA_GONE);
        // Every meeting layer is hidden first, so exactly the one chosen below, or none, ends up
        // visible.
        buttonDrawable.getDrawable(DRAWABLE_LAYER_MEETING_CONFIRMED).mutate().setAlpha(ALPHA_GONE);
        buttonDrawable.getDrawable(DRAWABLE_LAYER_MEETING_PENDING).mutate().setAlpha(ALPHA_GONE);
        buttonDrawable.getDrawable(DRAWABLE_LAYER_MEETING_ADHOC).mutate().setAlpha(ALPHA_GONE);

        // Decide what to show
        int layerToMakeVisible = -1;
        // Stays null when the body needs no tint; -1 above means no meeting layer is shown.
        Integer colorFilter = null;

        switch (mItemType) {
        case MEETING:
            if (mItemType == SessionHelper.ScheduleItemType.MEETING) {
                if (mStatus != null) {
                    // status 2 or 5: confirmed, 0: pending
                    if ((mStatus.intValue() == Meeting.MeetingStatus.STATUS_CONFIRMED) || (mStatus.intValue() == Meeting.MeetingStatus.STATUS_AUTO_CONFIRMED)) {
                        colorFilter = mColourMeetingConfirmed;
                        layerToMakeVisible = DRAWABLE_LAYER_MEETING_CONFIRMED;
                    } else if (mStatus.intValue() == Meeting.MeetingStatus.STATUS_PENDING) {
                        colorFilter = mColourMeetingPending;
                        layerToMakeVisible = DRAWABLE_LAYER_MEETING_PENDING;
                    } else {
                        // A status that is neither confirmed nor pending falls back to the plain
                        // meeting icon with no body tint.
                        layerToMakeVisible = DRAWABLE_LAYER_MEETING;
                    }
                } else {
                    layerToMakeVisible = DRAWABLE_LAYER_MEETING;
                }
            }
            break;
        case ADHOC:
            colorFilter = mColourAdhocMeeting;
            layerToMakeVisible = DRAWABLE_LAYER_MEETING_ADHOC;
            break;
        default:
            break;
        }

        // Clearing the filter when there is no tint removes any tint left on the body layer.
        if (colorFilter == null) {
            buttonDrawable.getDrawable(DRAWABLE_LAYER_BODY).setColorFilter(null);
        } else {
            buttonDrawable.getDrawable(DRAWABLE_LAYER_BODY).setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        }

        if (layerToMakeVisible >= 0) {
            buttonDrawable.getDrawable(layerToMakeVisible).setAlpha(ALPHA_VISIBLE);
        }
    }

    @Override
    public String toString() {
        return "BlockView [mStatus=" + mStatus + ", mItemType=" + mItemType + ", mTitle=" + mTitle + ", mColumn="
                + mColumn + ", mBlockId=" + mBlockId + ", mEndTime=" + mEndTime + ", mStartTime=" + mStartTime + "]";
    }

    /**
     * Maps a null title to an empty string, so setText and getTitle never receive null.
     */
    private static String sanitiseText(final String text) {
        return text == null ? "" : text;
    }

}
