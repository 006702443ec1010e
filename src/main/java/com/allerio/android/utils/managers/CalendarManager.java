/*
 * Turns schedule items into positioned block views on a paged grid. A constructor fixes the hour
 * range and the hour height. attachToSwipeView must run next, because it sets the column width,
 * the columns per page, the per-column block lists and the pages that every add method indexes
 * into. Each column add re-lays out that whole column, so earlier blocks may shift into narrower
 * lanes. mAddedViews records every block and now line so removeAllSessionBlocks can take them off,
 * while the pages, header pages and hour lines built at attach time remain.
 */
package com.allerio.android.utils.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerio.android.container.Track;
import com.allerio.android.ui.ObservableScrollView;
import com.allerio.android.ui.PageControl;
import com.allerio.android.ui.SwipeView;
import com.allerio.android.ui.calendar.BlockHeaderView;
import com.allerio.android.ui.calendar.BlockNonTrackView;
import com.allerio.android.ui.calendar.BlockView;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lays out one day as swipeable pages of columns: one column per track in schedule mode, a single
 * column in My Agenda mode. Blocks are placed by start and end time within the day's hour range
 * (ScheduleConfig.getDayBoundary); overlapping blocks of one column share its width. Block taps
 * open the item through SessionHelper. Times are the schedule's wall-clock times as parsed by
 * UIUtils.parseTime.
 */
public class CalendarManager {
    private static final long MINUTE_MS = 60L * 1000L;
    private static final long DAY_MS = 24L * 60L * MINUTE_MS;
    /**
     * An hour is 60 dp high, so one minute is one dp: a 45-minute block is 45 dp tall.
     */
    private static final int HOUR_HEIGHT_DP = 60;
    private static final int TIME_MARGIN_DP = 46;
    /**
     * The narrowest a track column may be; it decides how many columns fit on one page.
     */
    private static final int MIN_COLUMN_WIDTH_DP = 110;
    /**
     * The shortest height any block gets, so a 5-minute item still draws 15 minutes tall.
     */
    private static final int MIN_BLOCK_MINUTES = 15;

    private final Activity mActivity;
    private final List<Track> mTracks;
    private final boolean mMyAgenda;
    private final int mStartHour;
    private final int mEndHour;
    private final int mHourHeight;

    private SwipeView mBody;
    private SwipeView mHeader;
    private PageControl mPageControl;
    private int mPageWidth;
    private int mColumnsPerPage = 1;
    private int mColumnWidth;
    private final List<FrameLayout> mPages = new ArrayList<FrameLayout>();
    /** Blocks of each column, for re-laying out overlaps. */
    private final List<List<BlockView>> mColumnBlocks = new ArrayList<List<BlockView>>();
    /** Every view added by the add*Block methods and showNowView, so they can be removed. */
    private final List<View> mAddedViews = new ArrayList<View>();

    /**
     * Schedule mode: one column per track, in the list's order sorted by priority.
     */
    public CalendarManager(final Activity activity, final List<Track> tracks, final String dayId) {
        mActivity = activity;
        mTracks = new ArrayList<Track>(tracks);
        // Collections.sort is stable, so tracks of equal priority keep their order in the list;
        // priorities are compared with < rather than subtraction.
        Collections.sort(mTracks, new Comparator<Track>() {
            @Override
            public int compare(final Track a, final Track b) {
                return a.getPriority() < b.getPriority() ? -1 : (a.getPriority() == b.getPriority() ? 0 : 1);
            }
        });
        mMyAgenda = false;
        // getDayBoundary has already clamped the start to at least 0 and the end to at most 24.
        // Forcing the end past the start keeps at least one hour, so a boundary of (9, 9) gives a
        // 9 to 10 grid.
        final Pair<Integer, Integer> hours = getDayBoundary(activity, dayId);
        mStartHour = hours.first;
        mEndHour = Math.max(hours.second, hours.first + 1);
        mHourHeight = UIUtils.dipToPixels(HOUR_HEIGHT_DP, activity);
    }

    /**
     * My Agenda mode: one column, no tracks.
     */
    public CalendarManager(final Activity activity, final String dayId) {
        mActivity = activity;
        mTracks = new ArrayList<Track>();
        mMyAgenda = true;
        final Pair<Integer, Integer> hours = getDayBoundary(activity, dayId);
        mStartHour = hours.first;
        mEndHour = Math.max(hours.second, hours.first + 1);
        mHourHeight = UIUtils.dipToPixels(HOUR_HEIGHT_DP, activity);
    }

    /**
     * Falls back to hours 0 and 23 when no config is loaded or the day has no complete boundary,
     * then clamps the start below at 0 and the end above at 24.
     */
    private static Pair<Integer, Integer> getDayBoundary(final Context context, final String dayId) {
        final AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
        Pair<Integer, Integer> hours = null;
        if (config != null) {
            hours = config.getWidgets().getScheduleCfg().getDayBoundary(dayId);
        }
        if (hours == null || hours.first == null || hours.second == null) {
            hours = new Pair<Integer, Integer>(0, 23);
        }
        return new Pair<Integer, Integer>(Math.max(0, hours.first), Math.min(24, hours.second));
    }

    private int getColumnCount() {
        // Schedule mode with no tracks still gets one column, so page counts and column lists
        // never come out as zero.
        return mMyAgenda ? 1 : Math.max(1, mTracks.size());
    }

    private int getGridHeight() {
        // Pixel height of the grid; for example, hours 9 to 18 at 120 px per hour give 1080 px.
        return (mEndHour - mStartHour) * mHourHeight;
    }

    /**
     * Builds the pages in body (and header, if given), the hour labels beside the grid and the
     * page dots. The grid scrolls vertically with timeMargin; if body sits directly in
     * timeMargin it is wrapped together with the hour column so both scroll as one.
     */
    public void attachToSwipeView(final SwipeView body, final PageControl pageControl, final SwipeView header,
            final ObservableScrollView timeMargin, final View pageControlBlock) {
        mBody = body;
        mHeader = header;
        mPageControl = pageControl;
        final int margin = UIUtils.dipToPixels(TIME_MARGIN_DP, mActivity);
        // Uses the swipe view's page width when it has one, otherwise the screen width minus the
        // hour column.
        mPageWidth = body.getPageWidth() > 0 ? body.getPageWidth()
                : mActivity.getResources().getDisplayMetrics().widthPixels - margin;

        final int minColumn = UIUtils.dipToPixels(MIN_COLUMN_WIDTH_DP, mActivity);
        // Columns per page is how many minimum-width columns fit, capped by the column count and
        // floored at 1. For example, a 1000 px page, a 220 px minimum and 10 tracks give 4 columns
        // of 250 px and (10 + 3) / 4 = 3 pages, the last holding 2.
        mColumnsPerPage = mMyAgenda ? 1 : Math.max(1, Math.min(getColumnCount(), mPageWidth / minColumn));
        mColumnWidth = mPageWidth / mColumnsPerPage;
        final int pageCount = (getColumnCount() + mColumnsPerPage - 1) / mColumnsPerPage;

        // One empty block list per column, so addToColumn can index by the block's column; a
        // second attach discards earlier blocks from these lists.
        mColumnBlocks.clear();
        for (int i = 0; i < getColumnCount(); i++) {
            mColumnBlocks.add(new ArrayList<BlockView>());
        }

        // Pages are rebuilt from scratch, each a FrameLayout of page width and grid height, with
        // its hour lines added first so blocks sit above them.
        final ViewGroup pages = body.getChildContainer();
        pages.removeAllViews();
        mPages.clear();
        for (int p = 0; p < pageCount; p++) {
            final FrameLayout page = new FrameLayout(mActivity);
            addHourLines(page);
            pages.addView(page, new LinearLayout.LayoutParams(mPageWidth, getGridHeight()));
            mPages.add(page);
        }

        // Header pages match body pages one to one, so header block i lands on page i /
        // mColumnsPerPage.
        if (header != null) {
            header.getChildContainer().removeAllViews();
            for (int p = 0; p < pageCount; p++) {
                final LinearLayout headerPage = new LinearLayout(mActivity);
                headerPage.setOrientation(LinearLayout.HORIZONTAL);
                header.getChildContainer().addView(headerPage,
                        new LinearLayout.LayoutParams(mPageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        attachTimeColumn(body, timeMargin, margin);

        pageControl.setPageCount(pageCount);
        pageControl.setCurrentPage(0);
        if (pageControlBlock != null) {
            pageControlBlock.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        }

        // Body and header keep each other on the same page. Each listener scrolls the other only
        // when the pages differ, so the echoed callback finds them equal and the pair does not
        // loop.
        body.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
            @Override
            public void onPageChanged(final int oldPage, final int newPage) {
                mPageControl.setCurrentPage(newPage);
                if (mHeader != null && mHeader.getCurrentPage() != newPage) {
                    mHeader.smoothScrollToPage(newPage);
                }
            }
        });
        if (header != null) {
            header.setPageWidth(mPageWidth);
            header.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
                @Override
                public void onPageChanged(final int oldPage, final int newPage) {
                    if (mBody.getCurrentPage() != newPage) {
                        mBody.smoothScrollToPage(newPage);
                    }
                }
            });
        }
    }

    private void attachTimeColumn(final SwipeView body, final ObservableScrollView timeMargin, final int margin) {
        final FrameLayout hours = new FrameLayout(mActivity);
        // One label per whole hour, from the start hour up to but not including the end hour, each
        // one hour tall at its offset from the grid top.
        for (int h = mStartHour; h < mEndHour; h++) {
            final TextView label = new TextView(mActivity);
            label.setText(formatHour(h));
            label.setTextSize(11);
            label.setGravity(Gravity.RIGHT | Gravity.TOP);
            label.setPadding(0, 0, UIUtils.dipToPixels(4, mActivity), 0);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(margin, mHourHeight);
            lp.topMargin = (h - mStartHour) * mHourHeight;
            hours.addView(label, lp);
        }

        // When body is the scroller's direct child, it is moved into a row beside the hour column
        // so the labels scroll vertically with the grid; the body takes the remaining width by
        // weight.
        if (body.getParent() == timeMargin) {
            // Put the hour column beside the grid inside the vertical scroller.
            timeMargin.removeView(body);
            final LinearLayout row = new LinearLayout(mActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(hours, new LinearLayout.LayoutParams(margin, getGridHeight()));
            row.addView(body, new LinearLayout.LayoutParams(0, getGridHeight(), 1f));
            timeMargin.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (timeMargin != null && timeMargin.getChildCount() == 0) {
            // Otherwise the hour column goes into an empty scroller on its own; a scroller that
            // already has a child gets no hour column.
            timeMargin.addView(hours, new ViewGroup.LayoutParams(margin, getGridHeight()));
        }
    }

    /**
     * Devices set to 24-hour time get labels like 09:00; otherwise hours 0 and 24 read 12 AM, 12
     * reads 12 PM and 15 reads 3 PM.
     */
    private String formatHour(final int hour) {
        if (android.text.format.DateFormat.is24HourFormat(mActivity)) {
            return String.format(Locale.US, "%02d:00", hour);
        }
        final int h12 = (hour % 12 == 0) ? 12 : hour % 12;
        return h12 + (hour < 12 || hour == 24 ? " AM" : " PM");
    }

    private void addHourLines(final FrameLayout page) {
        // There is one more line than hours, so both grid edges are drawn. The bottom line is
        // pulled up one pixel to stay inside the page: 9 hours at 120 px put the last line at
        // 1079, not 1080.
        for (int h = 0; h <= mEndHour - mStartHour; h++) {
            final View line = new View(mActivity);
            line.setBackgroundColor(Color.LTGRAY);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.topMargin = Math.min(h * mHourHeight, Math.max(0, getGridHeight() - 1));
            page.addView(line, lp);
        }
    }

    /**
     * One header block per track, above its column.
     */
    public void addHeaderBlocks() {
        // Needs attachToSwipeView first for the header, column width and columns per page; in My
        // Agenda mode there are no tracks, so nothing is added.
        if (mHeader == null) {
            return;
        }
        for (int i = 0; i < mTracks.size(); i++) {
            final Track t = mTracks.get(i);
            final BlockHeaderView block = new BlockHeaderView(mActivity, i, t.getName(), 0, 0, false, i, t.getColour());
            // getChildAt returns null for an index past the last header page, which skips the
            // block rather than throwing.
            final ViewGroup headerPage = (ViewGroup) mHeader.getChildContainer().getChildAt(i / mColumnsPerPage);
            if (headerPage != null) {
                headerPage.addView(block, new LinearLayout.LayoutParams(mColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Removes every session block and the now line; pages, headers and hour lines stay.
     */
    public void removeAllSessionBlocks() {
        // Each view is removed through its current parent, so views already detached are skipped.
        // Clearing the column lists afterwards keeps later layoutColumn calls from placing removed
        // blocks again.
        for (final View v : mAddedViews) {
            final ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        mAddedViews.clear();
        for (final List<BlockView> column : mColumnBlocks) {
            column.clear();
        }
    }

    /**
     * type 0 is a session in its track's column; 1 register, 2 coffee, 3 reception and 4 lunch are
     * disabled blocks across every page. Sessions whose track has no column are skipped.
     */
    public void addScheduleSessionBlock(final Context context, final long id, final String track, final String title,
            final long startMs, final long endMs, final String colour, final boolean isFav, final int type) {
        // Non-track blocks get a separate view on every page, spanning the full page width; they
        // are not stored in any column list, so they take no part in lane sharing.
        if (type != 0) {
            for (final FrameLayout page : mPages) {
                final BlockNonTrackView block = new BlockNonTrackView(context, id, title, startMs, endMs, false,
                        BlockView.SPANNING_COLUMN, colour, type);
                placeBlock(page, block, 0, mPageWidth);
            }
            return;
        }
        int column = -1;
        // Track names must match exactly and the first match wins; a session whose track is not in
        // the list is logged and dropped.
        for (int i = 0; i < mTracks.size(); i++) {
            if (mTracks.get(i).getName().equals(track)) {
                column = i;
                break;
            }
        }
        if (column < 0) {
            Log.debug("^ CALENDAR: no column for track " + track + " of session " + id);
            return;
        }
        // The block's item type comes from the track string, so a later tap opens the right kind
        // of item through SessionHelper.
        addToColumn(context, new BlockView(context, id, title, startMs, endMs, isFav,
                SessionHelper.getScheduleItemType(track), column, colour, null));
    }

    public void addMyAgendaSessionBlock(final Context context, final long id, final String title, final long startMs,
            final long endMs, final String colour, final SessionHelper.ScheduleItemType type, final Integer status) {
        // Every My Agenda block goes into column 0 and is never marked as a favourite; type and
        // status come from the caller.
        addToColumn(context, new BlockView(context, id, title, startMs, endMs, false, type, 0, colour, status));
    }

    private void addToColumn(final Context context, final BlockView block) {
        // The listener reads the type and id back from the tapped block, so the same listener code
        // serves every block.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final BlockView b = (BlockView) v;
                SessionHelper.onScheduleItemClick(mActivity, b.getItemType(), b.getBlockId());
            }
        });
        // The block joins its column list and mAddedViews before layout; placeBlock then finds it
        // already recorded and does not add it twice.
        final List<BlockView> column = mColumnBlocks.get(block.getColumn());
        column.add(block);
        mAddedViews.add(block);
        layoutColumn(block.getColumn());
    }

    /**
     * Places the column's blocks; blocks that overlap in time split the column into lanes.
     */
    private void layoutColumn(final int column) {
        // Works on a sorted copy, so the column list keeps insertion order; each call places every
        // block of the column again.
        final List<BlockView> blocks = new ArrayList<BlockView>(mColumnBlocks.get(column));
        Collections.sort(blocks, new Comparator<BlockView>() {
            @Override
            public int compare(final BlockView a, final BlockView b) {
                return a.getStartTime() < b.getStartTime() ? -1 : (a.getStartTime() == b.getStartTime() ? 0 : 1);
            }
        });
        // Column 9, with 4 columns per page and 250 px columns, lands on page 2 at left (9 % 4) ×
        // 250 = 250.
        final FrameLayout page = mPages.get(column / mColumnsPerPage);
        final int left = (column % mColumnsPerPage) * mColumnWidth;

        // Groups of blocks that overlap each other share the width.
        int groupStart = 0;
        // Blocks form runs in which each block starts before the latest end so far. Each run is
        // then split into lanes greedily, and a block takes the first lane whose last end is at or
        // before its start. With an 8:00 grid start, blocks at 9:00–10:00, 9:30–10:30 and
        // 10:15–11:00 form one run: the first takes lane 0, the second lane 1, and the third
        // reuses lane 0, so each is 250 / 2 = 125 px wide.
        while (groupStart < blocks.size()) {
            int groupEnd = groupStart + 1;
            long groupEndTime = endMinutes(blocks.get(groupStart));
            while (groupEnd < blocks.size() && startMinutes(blocks.get(groupEnd)) < groupEndTime) {
                groupEndTime = Math.max(groupEndTime, endMinutes(blocks.get(groupEnd)));
                groupEnd++;
            }
            final List<Long> laneEnds = new ArrayList<Long>();
            final int[] lanes = new int[groupEnd - groupStart];
            for (int i = groupStart; i < groupEnd; i++) {
                final BlockView b = blocks.get(i);
                int lane = 0;
                while (lane < laneEnds.size() && laneEnds.get(lane) > startMinutes(b)) {
                    lane++;
                }
                if (lane == laneEnds.size()) {
                    laneEnds.add(endMinutes(b));
                } else {
                    laneEnds.set(lane, endMinutes(b));
                }
                lanes[i - groupStart] = lane;
            }
            // Every block in a run gets the same width, set by the run's lane count, even if it
            // overlaps fewer blocks.
            final int laneWidth = mColumnWidth / Math.max(1, laneEnds.size());
            for (int i = groupStart; i < groupEnd; i++) {
                placeBlock(page, blocks.get(i), left + lanes[i - groupStart] * laneWidth, laneWidth);
            }
            groupStart = groupEnd;
        }
    }

    /**
     * Minutes after the first shown hour, clamped to the grid.
     */
    private long startMinutes(final BlockView b) {
        // A start before the first hour clamps to 0 and one past the end clamps to the grid length
        // in minutes, so blocks never start off the grid.
        final long m = minutesOfDay(b.getStartTime()) - mStartHour * 60L;
        return Math.max(0, Math.min(m, (mEndHour - mStartHour) * 60L));
    }

    private long endMinutes(final BlockView b) {
        final long start = startMinutes(b);
        long end = minutesOfDay(b.getEndTime()) - mStartHour * 60L;
        // An end on the next day (or before the start) runs to the end of the grid.
        if (b.getEndTime() - b.getStartTime() >= DAY_MS || end < start) {
            end = (mEndHour - mStartHour) * 60L;
        }
        end = Math.min(end, (mEndHour - mStartHour) * 60L);
        // The 15-minute floor is applied after the grid cap, so a block starting at the grid's
        // last minute still ends 15 minutes past it.
        return Math.max(end, start + MIN_BLOCK_MINUTES);
    }

    private static long minutesOfDay(final long ms) {
        // Adding DAY_MS before the second modulo keeps negative times non-negative: -60000 ms
        // gives 1439, one minute before midnight.
        return (((ms % DAY_MS) + DAY_MS) % DAY_MS) / MINUTE_MS;
    }

    private void placeBlock(final FrameLayout page, final BlockView block, final int left, final int width) {
        // The arithmetic stays in long until the cast; for example, 90 minutes at 120 px per hour
        // gives a top of 180.
        final int top = (int) (startMinutes(block) * mHourHeight / 60);
        final int height = Math.max(1, (int) ((endMinutes(block) - startMinutes(block)) * mHourHeight / 60));
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        // A block without a parent is added to the page; a block already placed only gets new
        // layout params, which is how re-layout moves existing blocks.
        if (block.getParent() == null) {
            page.addView(block, lp);
            if (!mAddedViews.contains(block)) {
                mAddedViews.add(block);
            }
        } else {
            block.setLayoutParams(lp);
        }
    }

    /**
     * Draws a line across every page at the current time of day, if it falls within the grid.
     */
    public void showNowView() {
        final Calendar now = Calendar.getInstance();
        // Device clock time measured from the first hour; for example, 14:30 with an 8:00 start is
        // 390 minutes, and the line is skipped outside 0 to the grid length.
        final int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - mStartHour * 60;
        if (minutes < 0 || minutes > (mEndHour - mStartHour) * 60) {
            return;
        }
        final int lineHeight = UIUtils.dipToPixels(2, mActivity);
        for (final FrameLayout page : mPages) {
            final View line = new View(mActivity);
            line.setBackgroundColor(Color.RED);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
            // The line is centred on the minute and kept from rising above the top; for example,
            // 390 minutes at 120 px per hour with a 4 px line gives 778.
            lp.topMargin = Math.max(0, minutes * mHourHeight / 60 - lineHeight / 2);
            page.addView(line, lp);
            // Now lines are recorded like blocks, so removeAllSessionBlocks removes them too.
            mAddedViews.add(line);
        }
    }
}
