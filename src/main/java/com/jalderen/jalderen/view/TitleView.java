/*
 * Compound title bar that inflates its own layout into itself on every construction path and keeps
 * a handle to the divider so callers can hide or show it.
 */
package com.jalderen.jalderen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalderen.jalderen.R;

public final class TitleView extends LinearLayout {

	/**
	 * Stays null when setup returns early for a null context, so the show and hide methods need a
	 * view built with a non-null context.
	 */
	private View dividerView;

	public TitleView(Context context) {
		super(context);
		setup(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	@TargetApi(21)
	public TitleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setup(context);
	}

	private void setup(Context context) {
		if (context == null) {
			return;
		}
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and
		// root is this view itself.
		View root = layoutInflater.inflate(R.layout.title_bar_layout, this, true);

		dividerView = root.findViewById(R.id.title_bar_divider);
	}

	public void hideDividerView() {
		dividerView.setVisibility(View.GONE);
	}

	public void showDividerView() {
		dividerView.setVisibility(View.VISIBLE);
	}
}
