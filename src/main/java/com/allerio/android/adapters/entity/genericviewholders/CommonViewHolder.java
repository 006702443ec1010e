/*
 * Fills a generic entity list row. populateFrom writes the name, favourite and featured state,
 * three text fields, an optional colour stripe and an optional thumbnail, in that order. It then
 * hides the second line when both of its texts are empty. Child views are looked up lazily through
 * the getters and cached on the holder, so one holder stays tied to the row it was built with.
 * Description, middle texts, colour stripe and photo may be absent from the layout, and their uses
 * tolerate null.
 */
package com.allerio.android.adapters.entity.genericviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.container.GenericEntityWrapper;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonViewHolder extends AbstractViewHolder {
	
    /**
     * Cached child views. Null means either not looked up yet or missing from the layout; in the
     * missing case the getter repeats findViewById on every call.
     */
    private ImageView favStar       = null;
    private ImageView photo         = null;
    private TextView  description   = null;
    private TextView middleLeft    	= null;
    private TextView middleRight   	= null;
    private TextView  name          = null;
    private View row                  = null;
    private View colorIndicator      = null;

    public CommonViewHolder(final View row) {
        this.row = row;
    }
    
    private View getColorIndicator() {
    	if(colorIndicator == null) {
    		colorIndicator = row.findViewById(R.id.color_indicator);
    	}
    	
        return colorIndicator;
    }
    
    private TextView getDescription() {
        if (description == null) {
        	description = (TextView)row.findViewById(R.id.description);
        }
        
        return description;
    }
    
    private ImageView getFavouriteStar() {
        if (favStar == null) {
            favStar = (ImageView) row.findViewById(R.id.favourite_star);
        }
        return favStar;
    }
    
    private TextView getMiddleLeft() {
        if (middleLeft == null) {
        	// The middle-left text lives in the R.id.type view, and the middle-right text below
        	// lives in R.id.location.
        	middleLeft = (TextView)row.findViewById(R.id.type);
        }
        
        return middleLeft;
    }
    
    private TextView getMiddleRight() {
        if (middleRight == null) {
            middleRight = (TextView)row.findViewById(R.id.location);
        }
        return middleRight;
    }
    
    private TextView getName() {
        if (name == null) {
            name = (TextView)row.findViewById(R.id.name);
        }
        return name;
    }
    
    private ImageView getPhoto() {
        if (photo == null) {
            photo = (ImageView)row.findViewById(R.id.photo);
        }
        return photo;
    }
    
    private View getRow() {
        return row;
    }
    
    @Override
    public void populateFrom(final GenericEntityWrapper wrapper) {
        // The name view is used without a null check, so every layout given to this holder must
        // contain R.id.name.
        getName().setText(calcName(wrapper));
        

        EntityAdaptorUtils.setFavourite(getFavouriteStar(),
                                        wrapper.isFavourite(),
                                        wrapper.hasNote(),
                                        getDefaultDrawableForFav(wrapper.getEntityType()));
        
        EntityAdaptorUtils.setFeatured(getRow(),
                                        wrapper.isFeatured());
        
        setText(getDescription(), wrapper.getFullDescription());
        setText(getMiddleLeft(), wrapper.getMiddleLeftRowValue());
        setText(getMiddleRight(), wrapper.getMiddleRightRowValue());
        
        final View colorIndicatorView = getColorIndicator();
        if (colorIndicatorView != null) {
        	setColour(getColorIndicator(), wrapper.getIndicatorColor());
        }
           
        // The placeholder is set before any load starts, so a recycled row does not keep showing
        // the previous entity's picture meanwhile.
        if (wrapper.getListModifier().showThumbnail() && getPhoto() != null) {
            setVisibility(getPhoto(), View.VISIBLE);
            getPhoto().setImageResource(R.drawable.image_placeholder);
            
            final String defaultThumbnail = wrapper.getListModifier().getDefaultThumbnailUrl();
            
            final String mugshotUrl = wrapper.getImageUrl();
             
            // The entity's own image URL wins over the list's default thumbnail. With neither, any
            // pending load for this view is cancelled so an earlier request cannot fill the
            // placeholder later.
            if (StringUtils.has(mugshotUrl)) {
            	ImageLoader.getInstance().displayImage(mugshotUrl, getPhoto());
            } else if (StringUtils.has(defaultThumbnail)) {
            	ImageLoader.getInstance().displayImage(defaultThumbnail, getPhoto());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(getPhoto());
            }
        } else {
            // setVisibility tolerates a missing photo view, so layouts without R.id.photo safely
            // pass through this branch.
            setVisibility(getPhoto(), View.GONE);
        }
        
        // Must run after the middle texts are set, because it decides from their current content.
        toggleMiddleRow(getRow());
    }  
    
    private void toggleMiddleRow(final View v) {
    	// StringUtils.has is applied to the text views themselves. row2 is hidden only when
    	// neither view has text, and made visible again otherwise because rows are reused.
    	final boolean hasMiddleLeft = StringUtils.has(getMiddleLeft());
    	final boolean hasMiddleRight = StringUtils.has(getMiddleRight());
    	
    	if (!hasMiddleLeft && !hasMiddleRight) {
    	    setVisibility(v.findViewById(R.id.row2), View.GONE);
    	} else {
    		setVisibility(v.findViewById(R.id.row2), View.VISIBLE);
    	}
    }
}
