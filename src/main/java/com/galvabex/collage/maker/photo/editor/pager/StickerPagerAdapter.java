/*
 * Splits one category's sticker file paths into pages of two rows and builds a grid fragment for
 * each page. The column count is worked out once from the screen width and a 72 dp cell. Each page
 * gets its slice of paths and the column count as fragment arguments. It decodes its files and, on
 * a tap, decodes the tapped file again into a drawable for the hosting screen.
 */
package com.galvabex.collage.maker.photo.editor.pager;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvabex.collage.maker.photo.editor.activity.collage_photo.Photo_Collage_Grid_Activity;
import com.galvabex.collage.maker.photo.editor.activity.editor_photo.Photo_Editor_Activity;

import java.util.ArrayList;

/**
 * Pages of the sticker images of one category, two rows each, as many per row as fit the screen
 * width. A tap on a sticker adds it to the hosting screen's canvas.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<String> files;
    int columns;

    public StickerPagerAdapter(FragmentManager fragmentManager, ArrayList<String> files, Resources resources) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.files = files;
        // Cell size in pixels: at density 2.625, 72 dp rounds to 189 px.
        int cell = Math.round(StickerPage.CELL_DP * resources.getDisplayMetrics().density);
        // A 1080 px wide screen fits 1080 / 189 = 5 columns. The floor of 1 keeps the page size
        // non-zero on very narrow screens, and getCount divides by that size.
        columns = Math.max(1, resources.getDisplayMetrics().widthPixels / cell);
    }

    public int getCount() {
        // Rounds up: 13 files at 5 columns make pages of 10, so (13 + 9) / 10 = 2 pages; no files
        // give 0 pages.
        return (files.size() + 2 * columns - 1) / (2 * columns);
    }

    public Fragment getItem(int position) {
        int from = position * 2 * columns;
        Bundle args = new Bundle();
        // Page 1 takes indexes 10 to 12. The slice is copied because a Bundle needs an ArrayList
        // and subList is only a view.
        args.putStringArrayList("files", new ArrayList<>(files.subList(from, Math.min(files.size(), from + 2 * columns))));
        args.putInt("columns", columns);
        StickerPage page = new StickerPage();
        page.setArguments(args);
        return page;
    }

    /**
     * One page: a grid of the stickers in its "files" argument.
     */
    public static class StickerPage extends Fragment {
        static final int CELL_DP = 72;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridLayout grid = new GridLayout(getActivity());
            grid.setColumnCount(getArguments().getInt("columns"));
            int cell = Math.round(CELL_DP * getResources().getDisplayMetrics().density);
            // Reads everything from its arguments, which are kept when the fragment is recreated.
            for (final String file : getArguments().getStringArrayList("files")) {
                ImageView image = new ImageView(getActivity());
                // An eighth of the cell on each side, 23 px for a 189 px cell.
                image.setPadding(cell / 8, cell / 8, cell / 8, cell / 8);
                image.setImageBitmap(BitmapFactory.decodeFile(file));
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Decoded again on tap, so each added sticker gets its own bitmap rather
                        // than sharing the thumbnail's.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file));
                        // Any other host is treated as the collage screen.
                        if (getActivity() instanceof Photo_Editor_Activity) {
                            Photo_Editor_Activity.addDrawableSticker(drawable);
                        } else {
                            Photo_Collage_Grid_Activity.addDrawableSticker(drawable);
                        }
                    }
                });
                grid.addView(image, cell, cell);
            }
            return grid;
        }
    }
}
