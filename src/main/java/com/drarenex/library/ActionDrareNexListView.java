/*
 * Lets callers register one listener for clicks on chosen child views inside each row. setAdapter
 * wraps the given adapter so every getView attaches a click handler to each listed id found in the
 * row. The base class then wraps that adapter again for sliding. Each click reports the whole row
 * view, the clicked child and the row's position.
 */
package com.drarenex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import widget.ListAdapterWrapper;

public class ActionDrareNexListView extends BaseSlideListView {
	public interface ActionClickListener {
		void onAction(final View slideView, final View view, final int position);
	}

	private ActionClickListener actionListener;
	private int[] viewIds = null;

	public ActionDrareNexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener and id list; with no ids, rows get no handlers.
	 */
	public void setActionListener(ActionClickListener listener, int... viewIds) {
		this.actionListener = listener;
		this.viewIds = viewIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new ListAdapterWrapper(adapter) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View view = wrapped.getView(position, convertView, parent);
				if (viewIds != null && view != null) {
					// Ids not present in a row are skipped; a null listener makes clicks do
					// nothing.
					for (final int viewId : viewIds) {
						final View childTarget = view.findViewById(viewId);
						if (childTarget != null) {
							final View finalView = view;
							childTarget.findViewById(viewId).setOnClickListener(v -> dispatchAction(finalView, position, v));
						}
					}
				}
				return view;
			}

		private void dispatchAction(View slideView, int position, View view) {
			if (actionListener != null) {
				actionListener.onAction(slideView, view, position);
			}
		}
		});
	}
}
