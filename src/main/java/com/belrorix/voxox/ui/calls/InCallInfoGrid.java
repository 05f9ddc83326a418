/*
 * Lays out the views of a ListAdapter as equal cells in a grid inside a FrameLayout, placing each
 * cell through its width, height and left/top margins. setAdapter registers a GridDataObserver
 * whose change and invalidate events call relayoutChildren. onLayout posts a delayed runnable
 * whenever the size changes. childViews mirrors the frame's children by index, so adapter views
 * can be recycled and removed together with their DetachableView cleanup.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class InCallInfoGrid extends FrameLayout {
    /**
     * Adapter views by position, handed back to getView for reuse; this list must stay
     * index-aligned with the frame's children so removeViewAt reaches the same view in both.
     */
    private final ArrayList<View> childViews = new ArrayList<View>();
    public InCallInfoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Preferred cell size in pixels for both width and height; it sets how many columns fit.
     */
    private final static int DEFAULT_CELL_SIZE = 400;

    public InCallInfoGrid(Context context) {
        this(context, null);
    }

    private class GridDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            relayoutChildren();
        }
        @Override
        public void onInvalidated() {
            relayoutChildren();
        }
    }

    @Override
    public void removeViewAt(int index) {
        // Out-of-range indices are ignored; a DetachableView gets detach() before it leaves both
        // lists.
        if (index >= 0 && index < childViews.size()) {
            View v = childViews.get(index);
            if (v instanceof DetachableView) {
                ((DetachableView)v).detach();
            }
            childViews.remove(index);
            super.removeViewAt(index);
        }
    }

    private ListAdapter adapter;
    private GridDataObserver dataObserver;

    private int cellWidth = DEFAULT_CELL_SIZE;
    private int cellHeight = DEFAULT_CELL_SIZE;

    public void setAdapter(ListAdapter anAdapter) {
        // The old adapter is unregistered and its views removed before switching, so no stale cell
        // remains.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
            removeAllChildViews();
        }

        adapter = anAdapter;

        if (adapter != null) {
            // The observer is created once and reused for every later adapter.
            if (dataObserver == null) {
                dataObserver = new GridDataObserver();
            }

            adapter.registerDataSetObserver(dataObserver);
            relayoutChildren();
        }
    }

    private final Handler handler = new Handler();

    private final Runnable layoutRunnable = new LayoutRetryRunnable(this);

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r,
            int b) {
        if (changed) {
            // A size change posts the runnable 100 ms later, after this layout pass has applied
            // the new width and height.
            handler.postDelayed(layoutRunnable, 100);
        }
        super.onLayout(changed, l, t, r, b);
    }

    synchronized void relayoutChildren() {

        // Without an adapter, or before the view is attached to a window, nothing is laid out.
        if (adapter == null || getWindowToken() == null) return;

        int colCount = 1;

        int cnt = adapter.getCount();

        int grWidth = getWidth() - (getPaddingRight() + getPaddingLeft());
        int grHeight = getHeight() - (getPaddingTop() + getPaddingBottom());

        if (cnt > 0) {
            // Columns are how many preferred cells fit across, at least 1 and at most the item
            // count. For example, width 1000, cell 400 and 3 items give 2 columns and (3 + 1) / 2
            // = 2 rows, each cell 500 wide and half the height.
            colCount = (int) Math.floor(grWidth*1f/(cellWidth*1f));
            if (colCount <= 0) colCount = 1;
            colCount = Math.min(colCount, cnt);

            // Round up so that a partially filled last row is counted
            int rowCount = (cnt + colCount - 1)/colCount;

            int reqCellWidth = (grWidth/colCount);
            int reqCellHeight = (grHeight/rowCount);

            if (reqCellHeight < cellHeight) {

            }

            // If the grid has no size yet, cells fall back to the preferred size.
            if (reqCellHeight <= 0 || reqCellWidth <= 0) {
                reqCellWidth = cellWidth; // default all equal
                reqCellHeight = cellHeight;
            }

            grWidth = reqCellWidth;
            grHeight = reqCellHeight;
        }

        View cv = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            cv = null;
            if (childViews.size() > i) {
                cv = childViews.get(i);
            }

            // Passing the previous view at the same index lets the adapter reuse it.
            View v = adapter.getView(i, cv, this);
            if (childViews.size() > i) {
                childViews.set(i, v);
            } else {
                childViews.add(v);
            }

            if (v != null) {
                // In the 2-column example, item 2 lands at column 0, row 1, so leftMargin is 0 and
                // topMargin is one cell height.
                int col = i%colCount;
                int row = i/colCount;

                FrameLayout.LayoutParams cp = (LayoutParams) v.getLayoutParams();

                if (cp == null) {
                    cp = new LayoutParams(grWidth, grHeight);
                } else {
                    cp.width = grWidth;
                    cp.height = grHeight;
                }

                cp.leftMargin = col * grWidth;
                cp.topMargin = row * grHeight;

                v.setLayoutParams(cp);

                // A view held by another parent is neither added nor relaid here.
                ViewParent parent = v.getParent();
                if (parent == null) {
                    addView(v);
                } else if (parent == this) {
                    updateViewLayout(v, cp);
                }
                v.forceLayout();
            }
        }

        // Drop cells beyond the current item count, from the end so lower indices stay valid.
        for (int i = childViews.size() - 1; i >= adapter.getCount(); i--) {
            removeViewAt(i);
            childViews.remove(i);
        }
    }

    public synchronized void removeAllChildViews() {
        // Removes from the end so that lower indices stay valid.
        for (int i = childViews.size() - 1; i >= 0; i--) {
            removeViewAt(i);
        }
        childViews.clear();
    }
}
