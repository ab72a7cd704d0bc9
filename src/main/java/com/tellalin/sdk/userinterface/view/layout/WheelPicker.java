package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellalin.sdk.utils.AdNetworkRefresher;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column picker: the items scroll vertically, offset rows show above and below the
 * selected one, and a drag settles on the row nearest the middle, which takes the selected colour.
 */
public class WheelPicker extends ScrollView {

    private final LinearLayout rows;
    private List<String> items = new ArrayList<>();
    private int selectedTextColor = Color.BLACK;
    private int defaultTextColor = Color.GRAY;
    private int itemTextSize = 16;
    private int offset = 1;
    private int selection = 0;
    private int rowHeight = 0;

    public WheelPicker(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setSelectedTextColor(String color) {
        selectedTextColor = Color.parseColor(color);
        paintRows();
    }

    public void setDefaultTextColor(String color) {
        defaultTextColor = Color.parseColor(color);
        paintRows();
    }

    /**
     * @param size in sp, for the items set afterwards
     */
    public void setItemTextSize(int size) {
        itemTextSize = size;
    }

    /**
     * @param offset rows shown above and below the selected one, for the items set afterwards
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> items) {
        this.items = items;
        rows.removeAllViews();
        // blank rows before and after let the first and last items reach the middle
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
            row.setGravity(Gravity.CENTER);
            int padding = AdNetworkRefresher.dpToPx(getContext(), 4);
            row.setPadding(0, padding, 0, padding);
            rows.addView(row);
        }
        paintRows();
    }

    /**
     * selects the item at index and scrolls it to the middle
     */
    public void setSeletion(final int index) {
        selection = index;
        paintRows();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * rowHeight);
            }
        });
    }

    public String getSelectedItem() {
        return items.get(selection);
    }

    private void paintRows() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i - offset == selection ? selectedTextColor : defaultTextColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (rows.getChildCount() > 0) {
            rowHeight = rows.getChildAt(0).getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), rowHeight * (2 * offset + 1));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (rowHeight > 0) {
            selection = Math.round(t / (float) rowHeight);
            paintRows();
        }
    }

    /**
     * no fling: the wheel stops where the finger leaves it, on the nearest row
     */
    @Override
    public void fling(int velocityY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            smoothScrollTo(0, selection * rowHeight);
        }
        return handled;
    }
}
