/*
 * Builds the pages of a text-styling panel and applies each choice to the text sticker currently
 * selected in the host activity. onCreateView picks a layout from the page position, and
 * onViewCreated wires that page: position 0 gets the opacity seekbar and colour swatches, 1 the
 * font grid, and 2 the shadow seekbar and shadow-colour swatches. Choices go into public static
 * fields that all page instances share. Each handler then pushes the choice to
 * Photo_Editor_Activity's selected sticker when that activity is the host, or to
 * Photo_Collage_Grid_Activity's otherwise, and redraws that activity's sticker view. With no
 * sticker selected nothing is drawn, though static fields and highlights may still change.
 */
package com.galvabex.collage.maker.photo.editor.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.Stickerview.FontManager;
import com.galvabex.collage.maker.photo.editor.activity.collage_photo.Photo_Collage_Grid_Activity;
import com.galvabex.collage.maker.photo.editor.activity.editor_photo.Photo_Editor_Activity;
import com.galvabex.collage.maker.photo.editor.adapter.ColorAdapter2;
import com.galvabex.collage.maker.photo.editor.adapter.FontAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.ShadowAdapter;
import com.galvabex.collage.maker.photo.editor.model.TextShadow;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.galvabex.collage.maker.photo.editor.utils.RecyclerItemClickListener;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

public class TextEditFragment extends Fragment implements ShadowAdapter.OnShadowSelectedListener, ColorAdapter2.OnColorSelectedListener {

    /**
     * Static, so the fragments for the three pages read and write the same values. opacity is the
     * 0–100 seekbar value and is turned into a 0–255 alpha wherever it is applied. The shadow
     * radius and offsets keep these starting values until the shadow seekbar moves.
     */
    public static int opacity = 100;
    public static int textSize = 100;
    public static boolean boldEnabled;
    public static int spacing;
    public static Typeface selectedTypeface;
    public static int scale = 1;
    public static int rotation;
    public static int lineCount = 1;
    public static int shadowRadius = 2;
    public static int shadowDx = 2;
    public static int shadowDy = 2;
    /** colorAccent (#FF4081) until a shadow swatch is tapped. */
    public static int shadowColor = 0xFFFF4081;
    /**
     * Read by the screens when they add a text sticker: an optional background (type 0 = a colour
     * in backgroundValue, else a drawable id in backgroundValue; opacity 0–100) and the text colour
     * (type 0 = textColor, else the field's hint colour). textColor is white, as applyDefaultStyle.
     */
    public static boolean backgroundEnabled;
    public static int backgroundType;
    public static int backgroundValue;
    public static int backgroundOpacity = 100;
    public static int textColor = Color.WHITE;
    public static int textColorType;
    /**
     * Static, and replaced each time setupFontList runs, so it refers to the adapter of the most
     * recently built font page.
     */
    public static FontAdapter fontAdapter;
    int pageIndex;
    /**
     * Used when the page position is not 0, 1 or 2; onViewCreated then wires no controls.
     */
    int layoutId = R.layout.fragment_empty;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    FontManager fontManager;
    List<String> fontNames;
    ShadowAdapter shadowAdapter;
    ColorAdapter2 colorAdapter;
    /**
     * Filled with ten presets by setupShadowPicker; shadow seekbar progress 0–9 selects one of
     * them.
     */
    ArrayList<TextShadow> shadows = new ArrayList<>();

    /**
     * Makes the field refuse focus, touch and clicks, hides the soft keyboard for the field's
     * window, and then drops its focus.
     */
    public static void disableEditText(InputMethodManager inputMethodManager, EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * Resets the field to the default look: empty text, white text and hint, a black shadow with
     * radius 8 and offset 6,6, and the same asset font that setupFontList starts with. After
     * setText(null) the length is 0, so setSelection puts the caret at the start of the empty
     * field.
     */
    @RequiresApi(api = 16)
    public static void applyDefaultStyle(EditText editText, Activity photoEditor) {
        editText.setText(null);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(Color.WHITE);
        editText.setShadowLayer(8.0f, 6.0f, 6.0f, Color.BLACK);
        editText.setSelection(editText.length());
        editText.setTypeface(Typeface.createFromAsset(photoEditor.getAssets(), "fonts/tattoo_font_1.ttf"));
    }

    /**
     * Undoes disableEditText: the field becomes focusable, enabled and clickable again, then the
     * keyboard is shown and focus is requested.
     */
    public static void enableEditText(InputMethodManager inputMethodManager, EditText editText) {
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        // SHOW_FORCED shows the keyboard before focus is requested.
        inputMethodManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        editText.requestFocus();
    }

    /**
     * Called by ColorAdapter2 after a swatch tap, once the adapter has already stored and
     * highlighted the position. The position indexes ColorUtils.getColorList(), the same list that
     * setupColorPicker gives the adapter, so it names the tapped swatch. The current opacity is
     * applied again together with the colour: opacity 40 gives round(0.4 × 255) = 102.
     */
    @Override
    public void onColorSelected(int position) {

        // Any host that is not Photo_Editor_Activity is treated as Photo_Collage_Grid_Activity,
        // here and in every handler below.
        if(getActivity() instanceof Photo_Editor_Activity){
            if (Photo_Editor_Activity.selectedTextSticker == null) {

            }else {
                Photo_Editor_Activity.selectedTextSticker.setColor(ColorUtils.getColorList().get(position));
                Photo_Editor_Activity.selectedTextSticker.setAlpha(Math.round((((float) opacity) / 100.0f) * 255.0f));
                Photo_Editor_Activity.stickerView.invalidate();
                colorAdapter.setSelectedIndex(position);
            }
        }else {
            if (Photo_Collage_Grid_Activity.selectedSticker == null) {

            }else {
                Photo_Collage_Grid_Activity.selectedSticker.setColor(ColorUtils.getColorList().get(position));
                Photo_Collage_Grid_Activity.selectedSticker.setAlpha(Math.round((((float) opacity) / 100.0f) * 255.0f));
                Photo_Collage_Grid_Activity.stickerCanvas.invalidate();
                colorAdapter.setSelectedIndex(position);
            }
        }


    }

    /**
     * shadowColor is stored before the sticker check, so a later shadow seekbar move uses this
     * colour even when no sticker was selected at the time of the tap. The sticker gets the radius
     * and offsets the seekbar set last, or 2, 2, 2 if the seekbar has not moved.
     */
    @Override
    public void onShadowSelected(int position) {
        shadowColor = ColorUtils.getColorList().get(position);
        if(getActivity() instanceof Photo_Editor_Activity){
            if (Photo_Editor_Activity.selectedTextSticker == null) {

            }else {
                Photo_Editor_Activity.selectedTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                Photo_Editor_Activity.stickerView.invalidate();
                shadowAdapter.setSelectedIndex(position);
            }
        }else {
            if (Photo_Collage_Grid_Activity.selectedSticker == null) {

            }else {
                Photo_Collage_Grid_Activity.selectedSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                Photo_Collage_Grid_Activity.stickerCanvas.invalidate();
                shadowAdapter.setSelectedIndex(position);
            }
        }

    }

    /**
     * Resets selectedTypeface to the default asset font each time the page is built, then fills
     * the grid with FontManager's font names. A tap looks up the typeface by the name at that
     * position, highlights it, stores it in selectedTypeface and applies it to the selected
     * sticker.
     */
    public void setupFontList(View view) {
        selectedTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tattoo_font_1.ttf");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFont);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        fontManager = new FontManager(getActivity().getResources());
        fontNames = fontManager.getFontNames();
        // Two horizontal rows. It replaces the vertical linear manager set above,
        // because the last manager set wins.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        fontAdapter = new FontAdapter(getActivity(), fontNames, fontManager);
        recyclerView.setAdapter(fontAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            public void onItemClick(View view, int position) {
                Typeface typeface = fontManager.getTypeface(fontNames.get(position));
                fontAdapter.setSelectedIndex(position);
                selectedTypeface = typeface;
                if(getActivity() instanceof Photo_Editor_Activity){
                    if (Photo_Editor_Activity.selectedTextSticker == null) {

                    }else {
                        Photo_Editor_Activity.selectedTextSticker.setTypeface(typeface);
                        Photo_Editor_Activity.stickerView.invalidate();
                    }
                }else {
                    if (Photo_Collage_Grid_Activity.selectedSticker == null) {

                    }else {
                        Photo_Collage_Grid_Activity.selectedSticker.setTypeface(typeface);
                        Photo_Collage_Grid_Activity.stickerCanvas.invalidate();
                    }
                }

            }
        }));
    }

    /**
     * Wires the opacity seekbar and the text-colour swatch row.
     */
    public void setupColorPicker(View view) {
        final TextView opacityText = (TextView) view.findViewById(R.id.txtOpacity);
        ((SeekBar) view.findViewById(R.id.textOpacitySeekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityText.setText(String.valueOf(progress));
                // Stored even when no sticker is selected, so the next colour tap applies this
                // opacity along with the colour.
                opacity = progress;
                if(getActivity() instanceof Photo_Editor_Activity){
                    if (Photo_Editor_Activity.selectedTextSticker == null) {

                    }else {
                        // Maps 0–100 to an alpha of 0–255: progress 50 gives round(127.5) = 128.
                        Photo_Editor_Activity.selectedTextSticker.setAlpha(Math.round((((float) progress) / 100.0f) * 255.0f));
                        Photo_Editor_Activity.stickerView.invalidate();
                    }
                }else {
                    if (Photo_Collage_Grid_Activity.selectedSticker == null) {

                    }else {
                        Photo_Collage_Grid_Activity.selectedSticker.setAlpha(Math.round((((float) progress) / 100.0f) * 255.0f));
                        Photo_Collage_Grid_Activity.stickerCanvas.invalidate();
                    }
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        colorAdapter = new ColorAdapter2(getActivity(), ColorUtils.getColorList(), 1, this);
        RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerViewTxtColor);
        recyclerView2.setAdapter(colorAdapter);
        // Highlights swatch 0 so the rings show from the first bind. It only moves the highlight
        // and does not call onColorSelected, so the sticker keeps its current colour.
        colorAdapter.setSelectedIndex(0);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Builds ten shadow presets, then wires the shadow seekbar to them and the shadow-colour
     * swatches to onShadowSelected. Index 0 is built with (0, -20, -20). Indices 1–9 are built
     * with 8 and offsets from -6 to 6.
     */
    public void setupShadowPicker(View view) {
        shadows.add(new TextShadow(0, -20, -20));
        shadows.add(new TextShadow(8, 0, 0));
        shadows.add(new TextShadow(8, 0, -6));
        shadows.add(new TextShadow(8, 6, -6));
        shadows.add(new TextShadow(8, 6, 0));
        shadows.add(new TextShadow(8, 6, 6));
        shadows.add(new TextShadow(8, 0, 6));
        shadows.add(new TextShadow(8, -6, 6));
        shadows.add(new TextShadow(8, -6, 0));
        shadows.add(new TextShadow(8, -6, -6));

        SeekBar shadowSeekBar = (SeekBar) view.findViewById(R.id.txtshadowseekbar);
        final TextView shadowText = (TextView) view.findViewById(R.id.txtshadow);

        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Keeps the index inside the ten presets. For progress above 9 the shadow values
                // and the label stay as they were. Progress 3 takes the entry built with (8, 6,
                // -6).
                if (progress < 10) {
                    shadowRadius = shadows.get(progress).getRadius();
                    shadowDx = shadows.get(progress).getDx();
                    shadowDy = shadows.get(progress).getDy();
                    shadowText.setText(String.valueOf(progress));

                    if(getActivity() instanceof Photo_Editor_Activity){
                        if (Photo_Editor_Activity.selectedTextSticker == null) {

                        }else {
                            // The colour comes from the last shadow swatch tapped, so moving the
                            // seekbar changes only the shape of the shadow.
                            Photo_Editor_Activity.selectedTextSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                            Photo_Editor_Activity.stickerView.invalidate();
                        }
                    }else {
                        if (Photo_Collage_Grid_Activity.selectedSticker == null) {

                        }else {
                            Photo_Collage_Grid_Activity.selectedSticker.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                            Photo_Collage_Grid_Activity.stickerCanvas.invalidate();
                        }
                    }

                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowAdapter = new ShadowAdapter(getActivity(), ColorUtils.getColorList(), 1, this);
        RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerViewTxtShadow);
        recyclerView2.setAdapter(shadowAdapter);
        // Only highlights swatch 0 and does not call onShadowSelected, so shadowColor keeps its
        // current value.
        shadowAdapter.setSelectedIndex(0);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Reads this page's position from the arguments the SmartTabLayout pager item supplies and
     * picks a layout: 0 gives fragment_text3, 1 gives fragment_text1 and 2 gives fragment_text2.
     * pageIndex is kept so that onViewCreated wires the matching controls.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageIndex = FragmentPagerItem.getPosition(getArguments());
        switch (pageIndex) {
            case 0:
                layoutId = R.layout.fragment_text3;
                break;
            case 1:
                layoutId = R.layout.fragment_text1;
                break;
            case 2:
                layoutId = R.layout.fragment_text2;
                break;
        }
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Runs after inflation, which the setup methods need because each one looks up its views
     * inside this view. Only the setup method for the current page runs.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pageIndex == 0) {
            setupColorPicker(view);
        }
        if (pageIndex == 1) {
            setupFontList(view);
        }
        if (pageIndex == 2) {
            setupShadowPicker(view);
        }
    }
}
