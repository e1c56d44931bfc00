/*
 * Adds fixed pixel padding around every item of a RecyclerView, whatever the item's position.
 */
package com.syvinix.civitas.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of a list: the horizontal spacing at both sides of each row, the vertical
 * spacing above and below it.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets, so two neighbours end up 2 × verticalSpacing apart.
        // For example, 8 px gives a 16 px gap between rows, while the first and last items keep 8
        // px at the edges.
        outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
    }
}
