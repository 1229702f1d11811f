/*
 * Scroll listener that pauses the shared image loader while the user drags the list and resumes it
 * once the list stops moving.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 拖动时暂停图片加载、停止滑动时恢复加载的监听器。
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {
	private ImageLoader imageLoader;

	public ImageScrollListener() {
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Settling after a fling falls to default, so a pause begun while dragging lasts until the
		// list is idle.
		switch (newState) {
			case RecyclerView.SCROLL_STATE_DRAGGING: {
				this.imageLoader.pause();
				break;
			}
			case RecyclerView.SCROLL_STATE_IDLE: {
				this.imageLoader.resume();
				break;
			}
			default:{
				break;
			}
		}
	}
}
