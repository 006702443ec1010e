/*
 * Draws a fixed-purpose calendar block as a disabled, non-focusable button, with bold, centred
 * white 14sp text over a background that repeats, in both directions, the bitmap from the first
 * layer of a drawable chosen by type. Block data comes from BlockView; only the look is replaced.
 */
package com.allerio.android.ui.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.allerio.android.R;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;

public class BlockNonTrackView extends BlockView {

    private final int mType;

    public BlockNonTrackView(final Context context,
            final long blockId,
            final String title,
            final long startTime,
            final long endTime,
            final boolean containsStarred,
            final int column,
            final String colour,
            final int type) {
        // BlockView's constructor already calls setLookAndFeel before mType is assigned, so that
        // first pass sees 0 and takes the default branch. The second call below, once mType is
        // set, picks the drawable for the real type and replaces the first background.
        super(context, blockId, title, startTime, endTime, containsStarred, SessionHelper.ScheduleItemType.OTHER, column, colour, null);
        mType = type;
        setLookAndFeel(context);
    }

    @Override
    protected void setLookAndFeel(final Context context) {

        final int textColor = Color.WHITE;
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(14);

        // 1 = register, 2 = coffee, 3 = reception, 4 = lunch
        final int drawableId;
        switch (mType) {
        case 4:
            drawableId = R.drawable.btn_block_lunch;
            break;
        case 3:
            drawableId = R.drawable.btn_block_reception;
            break;
        case 1:
            drawableId = R.drawable.btn_block_register;
            break;
        case 2:
            drawableId = R.drawable.btn_block_coffee;
            break;
        default:
            drawableId = R.drawable.btn_block_register;
            break;
        }

        final Resources res = context.getResources();
        final LayerDrawable buttonDrawable = (LayerDrawable) res.getDrawable(drawableId);
        // Only layer 0 is used, and the cast needs it to be a BitmapDrawable. Its bitmap is
        // wrapped in a new drawable so that tile modes can be set on it.
        final Bitmap b = ((BitmapDrawable)buttonDrawable.getDrawable(0)).getBitmap();
        final BitmapDrawable tileMe = new BitmapDrawable(context.getResources(), b);
        tileMe.setTileModeX(Shader.TileMode.REPEAT);
        tileMe.setTileModeY(Shader.TileMode.REPEAT);

        UIUtils.setBackgroundDrawable(this, tileMe);
        setFocusable(false);
        setEnabled(false);
    }
}
