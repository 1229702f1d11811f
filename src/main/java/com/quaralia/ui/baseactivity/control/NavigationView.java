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

	/** Status codes of showStatus(int). */
	public static final int STATUS_NO_NETWORK = 0;
	public static final int STATUS_REQUEST_ERROR = 1;
	public static final int STATUS_TIMEOUT = 2;
	public static final int STATUS_LOAD_ERROR = 3;

	/**
	 * Shows the status page for a status code (STATUS_*), with its image and message and, when a
	 * retry listener is set, the retry line.
	 */
	public void showStatus(int status);

	public void showStatus(int imageRes, String message);

	public void hideStatus();

	/**
	 * Called when the retry line of a status shown by showStatus(int) is tapped; the status page
	 * hides itself first.
	 */
	public void setOnRetryClickListener(View.OnClickListener listener);
}
