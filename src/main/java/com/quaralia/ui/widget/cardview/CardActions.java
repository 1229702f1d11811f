/*
 * Operations a card widget offers: header title and icon, a header action button, up to three
 * bottom buttons, a tip line, hiding parts or the whole card, and content height scaled from a
 * default.
 */
package com.quaralia.ui.widget.cardview;

import android.view.View;

public abstract interface CardActions {
	public abstract void setHeaderUrl(String title, String iconUrl);

	public abstract void setActionButton(String text, View.OnClickListener onClickListener);

	public abstract void hideHeader();

	public abstract void hideActions();

	public abstract void hideCard();

	public abstract void setButtons(String[] texts, CardView.OnButtonClickListener onClickListener);

	public abstract void setTip(String text);

	public abstract void hideTip();

	/**
	 * 根据比例设置卡片内容区域高度的变化
	 *
	 * @param scale 相对于设置的默认高度的缩放比例
	 */
	public abstract void setContentHeightByUnit(float scale);
}
