/*
 * Static helpers for activity-stream cards. A card's ViewFlipper shows an image on child 0 and an
 * entity summary on child 1. clearAndReloadImage resets to child 0 and restarts an image load.
 * clearAndReloadEntity and flipContent switch to child 1 and let setContent colour and label it by
 * entity type, with sessions and subsessions taking their colour from the session row via
 * setColorForSession. getNumberOfPhotos and getItemViewTypeFromObject count a post's photos and
 * linked entities, and setViewHolderIcons styles a CardViewHolder by post type.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.DbActivitystreampost;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Activitystreampost;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

public class CardAdapterCommonStaticMethods {
	
	
	public static void clearAndReloadImage(final String url, ViewFlipper viewFlipper, int cardNo, Context context) {
		Log.debug("^ CARDADAPTER clearAndReloadImage: " + Integer.toString(cardNo));
    	
		// The image child is shown first so the reload is visible rather than a leftover entity
		// panel.
		viewFlipper.setDisplayedChild(0);
		
        ImageView image = null;
        // cardNo 0 to 3 selects content_image1 to content_image4 inside this flipper.
        if (cardNo == 0) {
            image = (ImageView) viewFlipper.findViewById(R.id.content_image1);
        } else if (cardNo == 1) {
        	image = (ImageView) viewFlipper.findViewById(R.id.content_image2);
        } else if (cardNo == 2) {
        	image = (ImageView) viewFlipper.findViewById(R.id.content_image3);
        } else if (cardNo == 3) {
        	image = (ImageView) viewFlipper.findViewById(R.id.content_image4);
        }
        
        if(image != null) {
        	// Cancelling before setting the placeholder and starting the new load keeps an earlier
        	// request for this recycled view from replacing the new image.
        	ImageLoader.getInstance().cancelDisplayTask(image);
        }
        
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.container_shadow_white));
        
        ImageLoader.getInstance().displayImage(url, image);
    }
    
    public static void clearAndReloadEntity(final GenericEntityWrapper entity, ViewFlipper viewFlipper, int cardNo, Context context) {
        
            // Every card number from 0 to 3 flips the same way; any other cardNo leaves the
            // flipper as it was.
            if (cardNo == 0) {
                flipContent(viewFlipper, entity);
            } else if (cardNo == 1) {
                flipContent(viewFlipper, entity);
            } else if (cardNo == 2) {
                flipContent(viewFlipper, entity);
            } else if (cardNo == 3) {
                flipContent(viewFlipper, entity);
            }
    }
    
    public static void flipContent(ViewFlipper viewFlipper, GenericEntityWrapper entity) {
        // Child 1 is the entity panel that setContent then fills.
        viewFlipper.setDisplayedChild(1);
        setContent(viewFlipper, entity);
    }
    
    /**
     * Colours a card from the session's stored colour and always sets the agenda logo. If the
     * session row is missing, the background becomes LightBlue and the text colours are left as
     * they were. If the colour cannot be read or parsed, the text turns white and the background
     * is unchanged.
     */
    public static void setColorForSession(View parentView, Resources res, long sessionId) {
    	ImageView ivLogo = (ImageView)parentView.findViewById(R.id.ivLogo);
    	TextView tvContent = (TextView)parentView.findViewById(R.id.tvContent);
        TextView tvWhen = (TextView)parentView.findViewById(R.id.tvWhen);
        Drawable d = res.getDrawable(R.drawable.ic_gm_tab_agenda);
        
        EasyCursor sessionsCursor = GenieActivityStaticMethods.getDataStore(parentView.getContext()).getDB().getSessionsDb().getSession(sessionId);
        
        if(sessionsCursor != null && sessionsCursor.getCount() != 0) {
        	
        	try{
        		String colour = sessionsCursor.getString("colour");
        		int color = Color.parseColor(colour);
        		
        		long red = Color.red(color);
        		long green = Color.green(color);
        		long blue = Color.blue(color);
	
        		// Perceived brightness of the background, used to pick a readable text colour
        		long brightness = (red * 299 + green * 587 + blue * 114)/1000;

        		Log.info("^ CardAdapterCommonStaticMethods setColorForSession: " + Long.toString(brightness));
        		
        		// Example: "#FFFF00" gives (255*299 + 255*587 + 0*114)/1000 = 225, so text turns
        		// black. "#FF0000" gives 76245/1000 = 76, so text turns white. The cut at 128
        		// splits the 0 to 255 range in half.
        		if(brightness >= 128) {
        			int blackColor = res.getColor(R.color.Black);
		            tvContent.setTextColor(blackColor);
		            tvWhen.setTextColor(blackColor);
        		} else {
        			int whiteColor = res.getColor(R.color.White);
		            tvContent.setTextColor(whiteColor);
		            tvWhen.setTextColor(whiteColor);
		            tvContent.setTextColor(whiteColor);
        		}
        		
        		parentView.setBackgroundColor(color);
        	}catch (Exception e) {
        		int whiteColor = res.getColor(R.color.White);
	            tvContent.setTextColor(whiteColor);
	            tvWhen.setTextColor(whiteColor);
	            tvContent.setTextColor(whiteColor);
			}
        	
        } else {
        	parentView.setBackgroundColor(res.getColor(R.color.LightBlue));
        }
        // Closed on both the found and not-found paths, after the colour has been read.
        DbHelper.close(sessionsCursor);
    	ivLogo.setImageDrawable(d);
    }
    
    public static void setContent(View parentView, GenericEntityWrapper entity) {
        Resources res = parentView.getResources();
        ImageView ivLogo = (ImageView)parentView.findViewById(R.id.ivLogo);
        TextView tvContent = (TextView)parentView.findViewById(R.id.tvContent);
        TextView tvWhen = (TextView)parentView.findViewById(R.id.tvWhen);
        
        Drawable d = null;
        
        // Each listed type sets a fixed background colour and tab icon. Types not listed leave
        // both unchanged but still get the label and name below.
        switch (entity.getEntityType()) {
        case EXHIBITOR:
        	parentView.setBackgroundColor(res.getColor(R.color.DarkRed));
            d = res.getDrawable(R.drawable.ic_gm_tab_exhibitor);
            ivLogo.setImageDrawable(d);
            break;
        case SPEAKER:
        	parentView.setBackgroundColor(res.getColor(R.color.DarkGray));
            d = res.getDrawable(R.drawable.ic_gm_tab_speakers);
            ivLogo.setImageDrawable(d);
            break;
        case SESSION:
        	// Sessions take their colour from their own database row, and setColorForSession also
        	// sets the logo.
        	setColorForSession(parentView, res, entity.getId());
            break;
            
        case SUBSESSION:
        	// A subsession uses its parent session's colour, found through the subsession row's
        	// "session" column. The agenda icon is then set here as well.
        	EasyCursor subSessionsCursor = GenieActivityStaticMethods.getDataStore(parentView.getContext()).getDB().getSubSessions().getById(entity.getId());
        	if(subSessionsCursor != null && subSessionsCursor.getCount() > 0) {
        		long sessionId = subSessionsCursor.getLong("session");
        		setColorForSession(parentView, res, sessionId);
        	} else {
        		parentView.setBackgroundColor(res.getColor(R.color.LightBlue));
        	}
        	DbHelper.close(subSessionsCursor);
            d = res.getDrawable(R.drawable.ic_gm_tab_agenda);
            ivLogo.setImageDrawable(d);
            break;
        case PRODUCT:
        	parentView.setBackgroundColor(res.getColor(R.color.DarkSeaGreen));
            d = res.getDrawable(R.drawable.ic_gm_tab_product);
            ivLogo.setImageDrawable(d);
            break;
        case DOWNLOADABLE:
        	parentView.setBackgroundColor(res.getColor(R.color.Purple));
            d = res.getDrawable(R.drawable.ic_gm_tab_download);
            ivLogo.setImageDrawable(d);
            break;
        case POI:
        	parentView.setBackgroundColor(res.getColor(R.color.DarkGreen));
            d = res.getDrawable(R.drawable.ic_gm_tab_checkin);
            ivLogo.setImageDrawable(d);
            break;
        case VISITOR:
        	parentView.setBackgroundColor(res.getColor(R.color.SpringGreen));
            d = res.getDrawable(R.drawable.ic_gm_tab_attendee);
            ivLogo.setImageDrawable(d);
            break;
        default:
            break;
        }
        
        // The label is the configured singular noun for the entity type. It is read through the
        // application context rather than parentView's context.
        tvWhen.setText(
        		GenieActivityStaticMethods.getDataStore(AlleRioApplication.getAppContext())
        		.getConfig(AlleRioApplication.getAppContext(), false)
        		.getNoun(entity.getEntityType(), Noun.NounType.SINGULAR));
        tvContent.setText(entity.getName());
    }
    
    /**
     * Null arrays or lists count as zero; for example, 2 URLs and 1 entity give 3.
     */
    public static int getNumberOfPhotos(String[] photoUrls, ArrayList<GenericEntityWrapper> entities) {
    	int ret = 0;
    	
    	if(photoUrls != null) {
    		ret = photoUrls.length;
    	} 
    	
    	if(entities != null) {
    		ret += entities.size();
    	}
    	
    	return ret;
    }
    
    /**
     * Returns photos plus associated entities of each supported type, capped at 4, so the result
     * is always 0 to 4. Example: 3 photos pass the first check because 3 is below 4. Adding 2
     * linked speakers makes 5, so 4 is returned.
     */
    public static int getItemViewTypeFromObject (Activitystreampost streamPost) {
        int count = 0;
        streamPost.getId();
        if (streamPost.getPhotos() != null){
            count += streamPost.getPhotos().size();
        }
        if (count < 4) {
        	for (GenieEntity e : DbActivitystreampost.supportedEntities) {
                ArrayList<Long> list = streamPost.getAssociatedEntity(e);
                if(list != null) {
                	count += list.size();
                }
                // Checked after each type so counting stops as soon as the cap is reached. The
                // order of supportedEntities changes only when the method returns, not its value.
                if(count >= 4)
                	return 4;
            }
        } else {
        	return 4;
        }
    	return count;
    	
    }
    
	
	/**
	 * white, black and lightGrey are resolved colour ints, not resource ids. equals is called on
	 * postType, so it must be non-null.
	 */
	public static void setViewHolderIcons(final Context context, CardViewHolder viewHolder, int white, int black, int lightGrey) {
    	// Twitter and Facebook posts get white text, separator and icons on a branded shadow
    	// background.
    	if(viewHolder.postType.equals(Activitystreampost.TYPE.TWITTER.getType())
    			||viewHolder.postType.equals(Activitystreampost.TYPE.FACEBOOK.getType())) {
    		viewHolder.tvAuthor.setTextColor(white);
    		viewHolder.tvDate.setTextColor(white);
    		
    		viewHolder.ivDate.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_clock_white));
    		viewHolder.tvContentTitle.setTextColor(white);
    		viewHolder.tvContentDetails.setTextColor(white);
    		
    		viewHolder.bottomSeparator.setBackgroundColor(white);
    		
    		if(viewHolder.postType.equals(Activitystreampost.TYPE.TWITTER.getType())) {
    			viewHolder.llBackground.setBackgroundResource(R.drawable.container_shadow_twitter);
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_twitter_white);
    		} else {
    			viewHolder.llBackground.setBackgroundResource(R.drawable.container_shadow_facebook);
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_facebook_white);
    		}

    		if(viewHolder.isFav) {
        		viewHolder.ivFav.setImageResource(R.drawable.ic_action_fav_on_white);
        	} else {
        		viewHolder.ivFav.setImageResource(R.drawable.ic_action_fav_off_white);
        	}
			viewHolder.ivShare.setImageResource(R.drawable.ic_action_share_white);
			
    	} else {
    		
    		// Every other post type gets a type-specific icon, falling back to the user icon. Text
    		// is black on a white shadow container with a light grey separator.
    		if(viewHolder.postType.equals(Activitystreampost.TYPE.RSS.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_rss);
    		} else if(viewHolder.postType.equals(Activitystreampost.TYPE.FLICKR.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_flickr);
    		} else if(viewHolder.postType.equals(Activitystreampost.TYPE.FACEBOOK.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_facebook);
    		} else if(viewHolder.postType.equals(Activitystreampost.TYPE.INSTAGRAM.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_instagram);
    		} else if(viewHolder.postType.equals(Activitystreampost.TYPE.YOUTUBE.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_youtube);
    		} else if(viewHolder.postType.equals(Activitystreampost.TYPE.GOOGLEPLUS.getType())) {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_google);
    		} else {
    			viewHolder.ibPostTypeThumbnail.setImageResource(R.drawable.post_icon_user);
    		}
    		viewHolder.llBackground.setBackgroundColor(white);
    		viewHolder.tvAuthor.setTextColor(black);
    		viewHolder.tvDate.setTextColor(black);
    		viewHolder.tvContentTitle.setTextColor(black);
    		viewHolder.tvContentDetails.setTextColor(black);
    		
    		
    		viewHolder.llBackground.setBackgroundResource(R.drawable.container_shadow_white);
    		viewHolder.bottomSeparator.setBackgroundColor(lightGrey);
    		
    		// Favourite and share use the dark icon variants here, to match the light background.
    		if(viewHolder.isFav) {
        		viewHolder.ivFav.setImageResource(R.drawable.ic_action_fav_on);
        	} else {
        		viewHolder.ivFav.setImageResource(R.drawable.ic_action_fav_off);
        	}
			viewHolder.ivShare.setImageResource(R.drawable.ic_action_share);

    	}
    }

}
