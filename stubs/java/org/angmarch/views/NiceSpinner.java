/*
 * Working replacement for NiceSpinner: a text view showing the selected entry of the list given by
 * android:entries in the layout; a tap opens a drop-down list, and a pick selects it and then
 * calls the listener. setSelectedIndex does not call the listener.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<CharSequence> entries = new ArrayList<>();
    private int selectedIndex;
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int entriesId = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entriesId != 0) {
            entries.addAll(Arrays.asList(context.getResources().getTextArray(entriesId)));
        }
        setClickable(true);
        setOnClickListener(v -> showDropDown());
        setSelectedIndex(0);
    }

    private void showDropDown() {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        list.setBackgroundColor(Color.WHITE);
        // Unlike NiceSpinner, the drop-down is a plain list in a popup of fixed 600 pixel height,
        // 400 wide before the view has a width, and the view draws no arrow.
        final PopupWindow popup = new PopupWindow(list, getWidth() > 0 ? getWidth() : 400, 600, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            setSelectedIndex(position);
            if (listener != null) {
                listener.onItemSelected(this, view, position, id);
            }
        });
        popup.showAsDropDown(this);
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < entries.size()) {
            selectedIndex = index;
            setText(entries.get(index));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getSelectedItem() {
        return entries.get(selectedIndex);
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }
}
