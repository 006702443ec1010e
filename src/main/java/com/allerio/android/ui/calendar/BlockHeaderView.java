package com.allerio.android.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.allerio.android.R;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;

/**
 * Header block in the calendar grid: it reuses BlockView with item type OTHER and no status, and
 * shows only the tinted track layer.
 */
public class BlockHeaderView extends BlockView {

    public BlockHeaderView(final Context context,
            final long blockId,
            final String title,
            final long startTime,
            final long endTime,
            final boolean containsStarred,
            final int column,
            final String colour) {
        super(context, blockId, title, startTime, endTime, containsStarred, SessionHelper.ScheduleItemType.OTHER, column, colour, null);
    }

    /**
     * The BlockView constructor calls this. mColour is assigned before that call, so it can be
     * read here.
     */
    @Override
    protected void setLookAndFeel(final Context context) {

        int accentColor = Color.WHITE;
        // Only the 7-character "#RRGGBB" form is parsed; null, any other length or a string that
        // fails to parse falls back to white.
        if(mColour != null && mColour.length() == 7){
            try {
                accentColor = Color.parseColor(mColour);
            } catch (final IllegalArgumentException e) {
                // Not a valid colour
            }
        }

        final int textColor = Color.WHITE;
        // mutate() gives this header its own layer state, so the tint and alphas set below don't
        // carry over to other headers loaded from the same resource.
        final LayerDrawable buttonDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.btn_block_track_header).mutate();

        //colour the track
        buttonDrawable.getDrawable(1).setColorFilter(accentColor,  PorterDuff.Mode.SRC_ATOP);

        // Layers 0, 2 and 3 are hidden, so only the tinted track layer 1 is drawn behind the text.
        buttonDrawable.getDrawable(2).setAlpha(ALPHA_GONE); //NO STAR
        buttonDrawable.getDrawable(0).setAlpha(ALPHA_GONE); // no body (for disabled state)
        buttonDrawable.getDrawable(3).setAlpha(ALPHA_GONE); // no trim for disabled state

        setTextColor(textColor);
        setGravity(Gravity.LEFT);
        setTextSize(12);
        // At most two lines of title, with the rest cut off by an ellipsis at the end.
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        UIUtils.setBackgroundDrawable(this, buttonDrawable);
    }
}
