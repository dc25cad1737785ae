/*
 * Wraps a ListAdapter so each row gets a toggle that slides an expandable part open or shut.
 * getView lets the wrapped adapter build the row. bindSlide then asks the subclass for the toggle
 * and expandable views, caches the expandable view's height per position, and sets its visibility
 * from a BitSet of expanded positions. A toggle click flips that position's bit, collapses any
 * other tracked expanded row, animates the change and notifies the listener. expandedPosition and
 * the BitSet are what SavedState parcels, so saveState and restoreState carry them across view
 * recreation.
 */
package com.drarenex.library;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.BitSet;

import widget.ListAdapterWrapper;
import widget.SlideAnimation;

public abstract class AbstractDrareNexListAdapter extends ListAdapterWrapper {
    private ViewGroup parentView;
    /**
     * View of the row expanded by the last click. It is cleared when a recycled view is rebound to
     * another position, so it can be null while expandedPosition is still set.
     */
    private View expandedView = null;
    /**
     * -1 means no row is tracked as expanded.
     */
    private int expandedPosition = -1;
    /**
     * Slide and scroll duration in milliseconds, passed to Animation.setDuration and
     * smoothScrollBy.
     */
    private int duration = 330;
    private BitSet expandedPositions = new BitSet();
    /**
     * Expandable-view height per position. It is stored only the first time that position is bound
     * and is never updated afterwards.
     */
    private final SparseIntArray heights = new SparseIntArray(10);
    private OnSlideListener listener;

    public static interface OnSlideListener {

        public void onItemExpand(final View view, final int position);

        public void onItemCollapse(final View view, final int position);
    }

    /**
     * writeToParcel and the Parcel constructor must use the same order: superclass data, then the
     * int, then the set.
     */
    static class SavedState extends View.BaseSavedState {

        public BitSet expandedPositions = null;
        public int expandedPosition = -1;

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.expandedPosition);
            writeExpandedPositions(out, this.expandedPositions);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.expandedPosition = in.readInt();
            this.expandedPositions = readExpandedPositions(in);
        }
    }

    static BitSet readExpandedPositions(Parcel in) {
        return readBitSet(in);
    }

    /**
     * Reads the format writeBitSet produces, which is a count followed by that many bit indices. A
     * null parcel or a count of 0 gives an empty set.
     */
    private static BitSet readBitSet(Parcel in) {
        BitSet ret = new BitSet();
        if (in == null) {
            return ret;
        }

        int cardinality = in.readInt();

        for (int i = 0; i < cardinality; i++) {
            ret.set(in.readInt());
        }

        return ret;
    }

    static void writeExpandedPositions(Parcel out, BitSet expandedPositions) {
        writeBitSet(out, expandedPositions);
    }

    /**
     * Writes the number of set bits, then each set index in ascending order, so {2, 5} becomes 2,
     * 2, 5. Writes nothing if either argument is null.
     */
    private static void writeBitSet(Parcel out, BitSet bitSet) {
        if (null == out || null == bitSet) {
            return;
        }
        int cardinality = bitSet.cardinality();
        out.writeInt(cardinality);

        // Starting at -1 makes the first search begin at index 0. nextSetBit returns -1 once no
        // set bit remains, which ends the loop.
        int next = -1;
        while ((next = bitSet.nextSetBit(next + 1)) != -1) {
            out.writeInt(next);
        }
    }

    public AbstractDrareNexListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    public void bindSlide(View parentView, int position) {
        View handle = getToggleView(parentView);
        View slideView = getExpandableView(parentView);
        slideView.measure(parentView.getWidth(), parentView.getHeight());
        setupItem(handle, slideView, position);
        slideView.requestLayout();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept so the end of an expand animation can scroll the list that owns the rows.
        this.parentView = parent;
        View view = wrapped.getView(position, convertView, parent);
        bindSlide(view, position);
        return view;
    }

    public int getDuration() {
        return duration;
    }

    private void setupItem(View handle, final View slideView, final int position) {

        // Row views are recycled. If the view held as expanded now shows another position, the
        // reference is dropped, so a later click won't collapse a row that shows a different item.
        if (slideView == this.expandedView && position != this.expandedPosition) {
            this.expandedView = null;
        }
        if (position == this.expandedPosition) {
            this.expandedView = slideView;
        }

        // Height comes from the first measurement only: position 3 measured at 120 px stores 120.
        // Both branches then apply visibility from the BitSet.
        if (this.heights.get(position, -1) == -1) {
            this.heights.put(position, slideView.getMeasuredHeight());
            this.applyVisibility(slideView, position);
        } else {
            this.applyVisibility(slideView, position);
        }

        handle.setOnClickListener(view -> onToggleClicked(slideView, position, view));
    }

    private void onToggleClicked(View slideView, int position, View view) {
        Animation currentAnimation = slideView.getAnimation();

        // A click during a running slide is not applied now. The animation's listener is replaced
        // so the click replays once the slide ends.
        if (currentAnimation != null && currentAnimation.hasStarted() && !currentAnimation.hasEnded()) {

            currentAnimation.setAnimationListener(new ClickAfterAnimationListener(this, view));
        } else {

            slideView.setAnimation(null);

            // Direction comes from current visibility. A view that is not VISIBLE gets expanded; a
            // VISIBLE view gets collapsed.
            boolean visible = slideView.getVisibility() == View.VISIBLE;
            // User will expand slide view.
            if (!visible) {
                expandedPositions.set(position, true);
            } else {
                expandedPositions.set(position, false);
            }
            // Slide section will be expanded.
            if (!visible) {
                // Only one row is tracked as expanded, so expanding row 4 while row 2 is tracked
                // collapses row 2 and clears its bit. If row 2's view was recycled away, only the
                // bit is cleared.
                if (this.expandedPosition != -1 && this.expandedPosition != position) {
                    if (this.expandedView != null) {
                        this.animateSlide(this.expandedView, 1);
                        notifyListener(1, this.expandedView, this.expandedPosition);
                    }
                    this.expandedPositions.set(this.expandedPosition, false);
                }
                this.expandedView = slideView;
                this.expandedPosition = position;
            } else {
                if (this.expandedPosition == position) {
                    this.expandedPosition = -1;
                }
            }
            // Type 0 expands and type 1 collapses; the same code picks the listener callback.
            this.animateSlide(slideView, visible ? 1 : 0);
            notifyListener(visible ? 1 : 0, slideView, position);
        }
    }

    /**
     * Type 0 calls onItemExpand and type 1 calls onItemCollapse. Other values, or a null listener,
     * do nothing.
     */
    private void notifyListener(int type, View view, int position) {
        if (listener != null) {
            if (type == 0) {
                listener.onItemExpand(view, position);
            } else if (type == 1) {
                listener.onItemCollapse(view, position);
            }
        }
    }

    private void applyVisibility(View view, int position) {
        // The cast means the expandable view must sit directly in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (this.expandedPositions.get(position)) {
            view.setVisibility(View.VISIBLE);
            params.bottomMargin = 0;
        } else {
            view.setVisibility(View.GONE);
            // Collapsed rows get a bottom margin of minus their cached height, e.g. -120 for a 120
            // px view.
            params.bottomMargin = 0 - this.heights.get(position);
        }
    }

    private void animateSlide(final View view, int type) {
        Animation a = new SlideAnimation(view, type);

        a.setDuration(this.getDuration());
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type == 0) {
                    if (getParentView(AbstractDrareNexListAdapter.this) instanceof ListView) {
                        ListView listView = (ListView) getParentView(AbstractDrareNexListAdapter.this);
                        int viewBottomPosition = view.getBottom();

                        Rect viewRect = new Rect();
                        boolean visibleOnScreen = view.getGlobalVisibleRect(viewRect);
                        Rect parentRect = new Rect();
                        listView.getGlobalVisibleRect(parentRect);

                        // Only after an expand: scrolls by the view's bottom (relative to its
                        // parent) when the view is fully off screen, or when its visible bottom
                        // meets the list's visible bottom, i.e. it is cut off at the list edge.
                        if (!visibleOnScreen) {
                            listView.smoothScrollBy(viewBottomPosition, getDuration());
                        } else {
                            if (parentRect.bottom == viewRect.bottom) {
                                listView.smoothScrollBy(viewBottomPosition, getDuration());
                            }
                        }
                    }
                }
            }
        });
        view.startAnimation(a);

    }

    static ViewGroup getParentView(AbstractDrareNexListAdapter abstractDrareNexListAdapter) {
        return abstractDrareNexListAdapter.parentView;
    }

    /**
     * A null state is ignored. Rows pick up the restored BitSet as they are rebound.
     */
    public void restoreState(SavedState state) {
        if (state != null) {
            this.expandedPosition = state.expandedPosition;
            this.expandedPositions = state.expandedPositions;
        }
    }

    public Parcelable saveState(Parcelable superState) {
        // begin boilerplate code that allows parent classes to save state
        SavedState ss = new SavedState(superState);
        // end

        ss.expandedPosition = this.expandedPosition;
        // The live BitSet is shared with the state object, not copied.
        ss.expandedPositions = this.expandedPositions;

        return ss;
    }

    public abstract View getToggleView(View parentView);

    public abstract View getExpandableView(View parentView);

}
