package com.quaralia.ui.baseactivity.control;

import android.view.View;

/**
 * Navigation strip whose items are set by index or cleared together.
 */
public interface NavigationView
{

	public void setNavigationIcon(int icon);

	public void setOnNavigationClickListener(View.OnClickListener listener);

	public View getView();

	public void setNavigationItem(int index, String text);

	public void clearNavigationItems();
}
