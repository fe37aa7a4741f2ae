/*
 * Builds and shows an alert dialog with a text field and a horizontal row of colour swatches. A
 * swatch tap writes the chosen colour into the instance's textColor at once. OK then reads the
 * field's text together with textColor and passes both to the callback. Call create, then show;
 * show may be called again on the same instance.
 */
package com.galvabex.collage.maker.photo.editor.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.adapter.ColorAdapter2;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;

import java.util.ArrayList;

/**
 * A dialog asking for a text and its colour (black, marked in the swatches, until another is
 * tapped); OK hands both to the callback, Cancel drops them.
 */
public class TextStyleDialogs {
    Activity activity;
    /**
     * Kept across show calls on one instance, so a later dialog starts on the last tapped colour,
     * even one tapped before Cancel was pressed.
     */
    int textColor = Color.BLACK;

    TextStyleDialogs(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call gives a new instance, so the colour starts at black again.
     */
    public static TextStyleDialogs create(Activity activity) {
        return new TextStyleDialogs(activity);
    }

    public void show(final TextStyleCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_text_style, null);
        final EditText textInput = (EditText) view.findViewById(R.id.edtStyleText);
        RecyclerView colorRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewStyleColor);
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        final ArrayList<Integer> colors = ColorUtils.getColorList();
        ColorAdapter2 colorAdapter = new ColorAdapter2(activity, colors, 1, new ColorAdapter2.OnColorSelectedListener() {
            public void onColorSelected(int position) {
                // colors is the same list the adapter shows, so the tapped position indexes it
                // directly.
                textColor = colors.get(position);
            }
        });
        // indexOf looks for an equal Integer; a colour missing from the list gives -1.
        colorAdapter.setSelectedIndex(colors.indexOf(textColor));
        colorRecycler.setAdapter(colorAdapter);
        new AlertDialog.Builder(activity)
                .setTitle("Add Text")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so an empty field gives an empty
                        // string.
                        callback.onStyleSelected(textInput.getText().toString(), textColor);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public interface TextStyleCallback {
        void onStyleSelected(String text, int textColor);
    }
}
