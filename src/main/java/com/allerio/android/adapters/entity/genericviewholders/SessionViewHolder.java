/*
 * Fills a session-style list row. populateFrom sets the name, favourite and featured state, then
 * the start, end, day and location texts, then the optional colour stripe. Child views are found
 * lazily from the row and cached, as in the generic holder. Texts go through a local static
 * setText that hides the base helper and passes formatting to ScheduleUtils, so the base class's
 * "..." handling does not apply here.
 */
package com.allerio.android.adapters.entity.genericviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.help.dateutils.ScheduleUtils;

public class SessionViewHolder extends AbstractViewHolder {
	private ImageView mFavStar       = null;
    private TextView  mStart         = null;
    private TextView  mEnd           = null;
    private TextView  mName          = null;
    private TextView  mLocation      = null;
    private View      mRow           = null;
    private TextView  mDay           = null;

    private View mColorIndicator      = null;

    public SessionViewHolder(final View row) {
        mRow = row;
    }
    
    private View getColorIndicator() {
    	if(mColorIndicator == null) {
    		mColorIndicator = mRow.findViewById(R.id.color_indicator);
    	}
    	
        return mColorIndicator;
    }
    
    private ImageView getFavouriteStar() {
        if (mFavStar == null) {
            mFavStar = (ImageView) mRow.findViewById(R.id.favourite_star);
        }
        return mFavStar;
    }
    
    private TextView getStart() {
        if (mStart == null) {
        	mStart = (TextView)mRow.findViewById(R.id.start);
        }
        
        return mStart;
    }
    
    private TextView getDay() {
        if (mDay == null) {
        	mDay = (TextView)mRow.findViewById(R.id.day);
        }
        
        return mDay;
    }
    
    
    private TextView getEnd() {
        if (mEnd == null) {
        	mEnd = (TextView)mRow.findViewById(R.id.end);
        }
        
        return mEnd;
    }
    
    private TextView getLocation() {
        if (mLocation == null) {
        	mLocation = (TextView)mRow.findViewById(R.id.location);
        }
        
        return mLocation;
    }
    
    private TextView getName() {
        if (mName == null) {
        	mName = (TextView)mRow.findViewById(R.id.name);
        }
        
        return mName;
    }
    
    private View getRow() {
        return mRow;
    }
    
    
    @Override
    public void populateFrom(final GenericEntityWrapper wrapper) {
        // The name view has no null check, so session layouts must include R.id.name.
        getName().setText(calcName(wrapper));
        
        EntityAdaptorUtils.setFavourite(getFavouriteStar(),
                                        wrapper.isFavourite(),
                                        wrapper.hasNote(),
                                        getDefaultDrawableForFav(wrapper.getEntityType()));
        
        EntityAdaptorUtils.setFeatured(getRow(),
                                        wrapper.isFeatured());
        
        // Start and day both read the middle-left value, and end reads the middle-right value.
        // Each value is handed to ScheduleUtils to display.
        setText(getStart(), wrapper.getMiddleLeftRowValue());
        setText(getEnd(), wrapper.getMiddleRightRowValue());
        setText(getDay(), wrapper.getMiddleLeftRowValue());
        setText(getLocation(), wrapper.getLocation());
        
        // setColour dereferences the view, so a layout without the stripe is handled by checking
        // the lookup result first.
        final View colourIndicator = getColorIndicator();
        if (colourIndicator != null) {
        	setColour(colourIndicator, wrapper.getIndicatorColor());
        }    

    }    
    
	/**
	 * Being static, this hides rather than overrides the base setText, and the calls in this class
	 * bind here at compile time. A null view is skipped; otherwise ScheduleUtils decides what the
	 * view shows for the value.
	 */
	protected static void setText(final TextView textView, final String textValue) {
		if(textView != null){
			ScheduleUtils.mapListTextView(textView.getContext(), textView, textValue);
			
		}
	}
	

}
