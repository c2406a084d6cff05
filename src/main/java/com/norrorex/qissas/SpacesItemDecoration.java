/*
 * RecyclerView decoration that gives every item the same fixed inset on all four sides.
 */
package com.norrorex.qissas;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given number of pixels of space around each card.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between neighbours: with space 8, two adjacent cards sit 16 pixels apart,
        // while the list edge gets 8.
        outRect.set(space, space, space, space);
    }
}
