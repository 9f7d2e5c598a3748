/*
 * TextView that flips its own selected state on each click, then forwards the click to any
 * listener set through setOnClickListener.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PartTextView extends TextView {

	public PartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v != null) {
				setSelected(!isSelected());
				if (outClickListener != null) {
					outClickListener.onClick(v);
				}
			}
		}
	};

	private OnClickListener outClickListener;

	/**
	 * Only stores the caller's listener, so the toggling listener the constructor installed on the
	 * superclass stays in place.
	 */
	public void setOnClickListener(OnClickListener listener) {
		outClickListener = listener;
	}
}
