/*
 * Shared base for list-row holders that fill an entity row from a GenericEntityWrapper. Subclasses
 * call calcName for the title and getDefaultDrawableForFav for the favourite icon. They use
 * setText, setColour and setVisibility for optional widgets. Whether entity ids appear in names is
 * read from IfDefs once per holder, at construction.
 */
package com.allerio.android.adapters.entity.genericviewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.constants.IfDefs;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

public abstract class AbstractViewHolder implements GenericViewHolder {

	private final boolean mShowEntityId;
	
	public AbstractViewHolder() {
		mShowEntityId = IfDefs.isShowEntityIdsEnabled();
	}
	
    /**
     * With ids shown, the untrimmed name goes to joinIdAndName together with the id; otherwise
     * only the trimmed name is returned.
     */
    protected String calcName(final GenericEntityWrapper wrapper) {
        final String name;
        
        if (mShowEntityId) {
            name = EntityAdaptorUtils.joinIdAndName(wrapper.getId(), wrapper.getName());
        } else {
            name = wrapper.getName().trim();
        }
        
        return name;
    }
    
    /**
     * VISITOR rows get the person icon; every other entity type gets the important icon.
     */
    protected static int getDefaultDrawableForFav(final GenieEntity entity) {
    	final int result;
    	
        if (entity == GenieEntity.VISITOR) {
        	result = R.drawable.ic_action_blue_person;
        } else {
        	result = R.drawable.ic_action_blue_important;
        }
        
        return result;
    }
	
	protected static void setText(final TextView textView, final String textValue) {
		if(textView != null){
			// A value of exactly "..." clears the view instead of showing the dots; a null view is
			// skipped entirely.
			if ("...".equals(textValue)){
				textView.setText("");
			} else {
				textView.setText(textValue);
			}
		}
	}
	
	protected static void setColour(final View view, final String hexColourString) {
		boolean colourIsGood = false;
		int result = android.R.color.transparent;
		
		// Only a seven-character string such as "#1A2B3C" is tried. parseColor throws on bad hex,
		// which is caught here. Any failure falls back to transparent, so a reused row does not
		// keep the previous colour. Unlike the other helpers, the view itself must be non-null.
		if (StringUtils.has(hexColourString) && hexColourString.length() == 7) {
			try {
				view.setBackgroundColor(Color.parseColor(hexColourString));
				colourIsGood = true;
			} catch (Exception e) {
				colourIsGood = false;
			} 
		}
		
		if(!colourIsGood) {
			result = view.getContext().getResources().getColor(result);
			view.setBackgroundColor(result);
		}
		
		
	}
	
	protected static void setVisibility(final View view, final int visibility) {
		if(view != null){
			view.setVisibility(visibility);
		}
	}
}
