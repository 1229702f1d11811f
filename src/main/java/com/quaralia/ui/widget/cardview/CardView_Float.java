/*
 * Card that differs only in the layout it inflates; initViews calls this override, so all shared
 * view lookups search the floating layout.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.quaralia.ui.R;

public class CardView_Float extends CardView {
	public CardView_Float(Context context) {
		super(context);
	}

	public CardView_Float(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardView_Float(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void inflateLayout() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.frm_card_float_view, this);
	}
}
