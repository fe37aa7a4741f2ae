/*
 * Builds, all in code, a vertical layout of a fragment-backed ViewPager above a horizontal
 * thumbnail strip. setItems installs a new pager adapter and one thumbnail per item. Thumbnail
 * taps and setSelectedPosition move the pager, and every page change dims all thumbnails except
 * the current one. When looping, the adapter has one extra page at each end and toIndex maps pages
 * back to item indexes, so callers see only indexes. Set the fragment manager and infinity before
 * setItems.
 */
package com.galvabex.collage.maker.photo.editor.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipeable pager of full-size images with a strip of thumbnails under it; a thumbnail tap
 * shows its image. With infinity on (and more than one image) swiping past the last image comes
 * back to the first and the other way round. Positions given and returned are item indexes.
 */
public class ScrollGalleryView extends LinearLayout {
    private final ViewPager viewPager;
    private final LinearLayout thumbnails;
    private final int thumbnailSize;
    private FragmentManager fragmentManager;
    private List<GalleryItem> items = new ArrayList<>();
    private boolean infinity;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 64 dp in pixels, truncated to an int: 168 px at density 2.625.
        thumbnailSize = (int) (64 * getResources().getDisplayMetrics().density);
        viewPager = new ViewPager(context);
        // The fragment pages are added to the pager by its id.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager all the height the strip leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                markThumbnail();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When looping, the extra pages at both ends show the last and the first image;
                // once a swipe settles on one, the pager moves to the real page of that image.
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooping()) {
                    int page = viewPager.getCurrentItem();
                    // With 3 items the pages are 0 to 4. Page 0 shows item 2 and is swapped for
                    // page 3; page 4 shows item 0 and is swapped for page 1.
                    if (page == 0) {
                        // false jumps without animation, and both pages show the same image, so
                        // the swap is not seen.
                        viewPager.setCurrentItem(items.size(), false);
                    } else if (page == items.size() + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Read each time isLooping runs. Set it before setItems: the page count and the page mapping
     * both change with it, and only setItems gives the pager a fresh adapter.
     */
    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
    }

    /**
     * The fragment manager the image pages are added with; set it before setItems.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setItems(List<GalleryItem> items) {
        // Kept as given; isLooping and toIndex read its size on every call.
        this.items = items;
        // Needs fragmentManager already set; the adapter reads items through this view on every
        // getItem and getCount.
        viewPager.setAdapter(new ImagePagerAdapter(fragmentManager));
        thumbnails.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The grey shows until the loader puts an image in.
            thumbnail.setBackgroundColor(Color.DKGRAY);
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(index);
                }
            });
            LayoutParams params = new LayoutParams(thumbnailSize, thumbnailSize);
            params.setMargins(2, 2, 2, 2);
            thumbnails.addView(thumbnail, params);
            // The preload callback does nothing, because thumbnails have no spinner to hide.
            items.get(i).getLoader().preload(getContext(), thumbnail, new ImageLoader.Callback() {
                @Override
                public void onComplete() {
                }
            });
        }
        // Starts on the first item, which is page 1 when looping.
        setSelectedPosition(0);
    }

    public void setSelectedPosition(int position) {
        // Adds 1 when looping to skip the leading extra page, so item 2 of 3 goes to page 3.
        viewPager.setCurrentItem(isLooping() ? position + 1 : position, false);
        // Called directly as well, so the strip is marked even when the page asked for is already
        // current and the pager reports no change.
        markThumbnail();
    }

    public int getCurrentItem() {
        return toIndex(viewPager.getCurrentItem());
    }

    private boolean isLooping() {
        // Needs at least two items, since a single image would loop onto itself.
        return infinity && items.size() > 1;
    }

    private int toIndex(int page) {
        // (page - 1 + size) % size: with 3 items, page 1 gives 0, page 3 gives 2, page 0 gives 2
        // and page 4 gives 0. Adding size first keeps page 0 from going negative.
        return isLooping() ? (page - 1 + items.size()) % items.size() : page;
    }

    // The thumbnail of the shown image is opaque, the others are dimmed.
    private void markThumbnail() {
        int current = getCurrentItem();
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            // Child i is the thumbnail of item i, because setItems adds them in order.
            thumbnails.getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int page) {
            ImageFragment fragment = new ImageFragment();
            // A fresh fragment per call, given its item directly rather than through arguments.
            fragment.item = items.get(toIndex(page));
            return fragment;
        }

        @Override
        public int getCount() {
            // One extra page at each end when looping, so 3 items give 5 pages.
            return isLooping() ? items.size() + 2 : items.size();
        }
    }

    /**
     * One page: the image, with a spinner until its loader completes.
     */
    public static class ImageFragment extends Fragment {
        GalleryItem item;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(inflater.getContext());
            ImageView image = new ImageView(inflater.getContext());
            final ProgressBar progress = new ProgressBar(inflater.getContext());
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // A page restored without its item (after the activity was recreated) stays empty.
            if (item != null) {
                item.getLoader().load(getContext(), image, new ImageLoader.Callback() {
                    @Override
                    public void onComplete() {
                        // Only the loader's callback hides the spinner; a loader that never calls
                        // it leaves the spinner running.
                        progress.setVisibility(View.GONE);
                    }
                });
            }
            return page;
        }
    }
}
