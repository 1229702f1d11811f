/*
 * Card widget that inflates a layout into itself and then looks up the header, tip, content and
 * action views by id. Callers fill or hide these parts through the setters, and each show/hide
 * call adjusts the content container's top or bottom padding to match. Content goes into a scroll
 * view wrapping the content container, either as a plain view or as a fragment added through a
 * transaction. The scroll view's height comes from an explicit pixel value or from a multiple of
 * defaultHeight. initViews must run before any other method, and the constructor does this.
 */
package com.quaralia.ui.widget.cardview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.device.DensityUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.ObservableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CardView extends LinearLayout implements CardActions {

	public interface OnButtonClickListener {
		void onButtonClick(View v, int position);
	}

	public RelativeLayout headerLayout;

	public ImageView headerIcon;
	public TextView titleView;

	public TextView actionButton;

	public LinearLayout tipLayout;
	public TextView tipText;

	/**
	 * Shared by every instance, so each card's content container gets its own id; the fragment
	 * manager looks up the container by that id.
	 */
	public static int lastViewId = 0;
	public FrameLayout contentContainer;

	public LinearLayout actionLayout;

	public LinearLayout[] buttonLayouts = new LinearLayout[3];
	public TextView[] buttonTexts = new TextView[3];

	public ObservableScrollView scrollView;

	/**
	 * Field initializers run after the superclass constructor returns, so getContext() is already
	 * usable here; the value is 50dp in pixels.
	 */
	public int defaultHeight = DensityUtil.dp2px(getContext(), 50.0f);

	private int basePadding = DensityUtil.dp2px(getContext(), 0.0f);

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Runs inflateLayout, which subclasses override, so every field below exists before any
		// setter can be called.
		this.initViews();
	}

	@Override
	public void setHeaderUrl(String text, String iconUrl) {
		this.showHeader();
		this.titleView.setText(text);
		// An empty or null URL leaves the icon's current visibility and image as they were.
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader.getInstance().displayImage(iconUrl, this.headerIcon, AppContext.getImageOptions(0));
			this.headerIcon.setVisibility(VISIBLE);
		}
	}

	@Override
	public void hideHeader() {
		this.headerLayout.setVisibility(GONE);
		// Only the top padding changes here; the bottom padding is kept so action-bar state is
		// preserved.
		this.contentContainer.setPadding(0, this.basePadding, 0, this.contentContainer.getPaddingBottom());
	}

	@Override
	public void setActionButton(String text, OnClickListener onClickListener) {
		this.actionButton.setVisibility(VISIBLE);
		this.actionButton.setText(text);
		this.actionButton.setOnClickListener(onClickListener);
	}

	@Override
	public void hideActions() {
		this.actionLayout.setVisibility(View.GONE);
		this.contentContainer.setPadding(0, this.contentContainer.getPaddingTop(), 0, this.basePadding);
	}

	@Override
	public void hideCard() {
		this.setVisibility(GONE);
	}

	@Override
	public void setButtons(String[] texts, final OnButtonClickListener listener) {
		if (texts == null) {
			return;
		}
		this.showActions();
		// Entries past the third are ignored, because only three button slots exist.
		for (int i = 0; i < texts.length; i++) {
			if (i < this.buttonLayouts.length) {
				this.buttonLayouts[i].setVisibility(View.VISIBLE);
				this.buttonTexts[i].setText(texts[i]);
				this.buttonTexts[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The position comes from the tag set in initViews (0, 1 or 2), which
							// matches the index i used when the text was set.
							listener.onButtonClick(v, ((Integer) v.getTag()).intValue());
						}
					}
				});
			}
		}
	}

	public FrameLayout getContentContainer() {
		return contentContainer;
	}

	@Override
	public void setTip(String text) {
		this.tipLayout.setVisibility(VISIBLE);
		this.tipText.setText(text);
	}

	@Override
	public void hideTip() {
		this.tipLayout.setVisibility(GONE);
	}

	/**
	 * 在contentContainer中添加一个Fragment，并设置高度和指定的tag
	 */
	public void setContentFragment(AppCompatActivity activity, Fragment fragment, int height, String tag) {
		if (this.contentContainer != null) {
			this.contentContainer.removeAllViews();
		}
		// The old content is cleared even when the fragment is not added, so a zero height or null
		// argument leaves the container empty.
		if (height > 0 && activity != null && fragment != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			// The floating card adds its corner radius in pixels, so a 300px fragment in that card
			// gets a 308px scroll view if the radius is 8px.
			this.scrollView.setLayoutParams(new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, height + getFloatShadowPx(activity)));
			// commitAllowingStateLoss lets the transaction proceed even after the activity has
			// saved its state.
			ft.add(this.contentContainer.getId(), fragment, tag).commitAllowingStateLoss();
		}
	}

	/**
	 * 改变卡片内容的固定高度
	 *
	 * @param height 重置后的高度
	 */
	public void setContentViewWithHeight(View view, int height) {
		if (this.contentContainer != null) {
			this.contentContainer.removeAllViews();
		}
		// Heights of -1 or -2 (MATCH_PARENT and WRAP_CONTENT) and heights of at least
		// defaultHeight are kept; anything else becomes defaultHeight. With defaultHeight 100, a
		// height of 40 becomes 100, while -1 is kept.
		if ((height < 0 || height >= this.defaultHeight) && height >= -2) {
		} else {
			height = this.defaultHeight;
		}
		if (view != null) {
			this.scrollView.setLayoutParams(new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, height));
			this.contentContainer.addView(view);
		}
	}

	/**
	 * 根据比例获得某个大小
	 */
	public int getPixelHeight(float scale) {
		int baseHeight = this.defaultHeight;
		// Truncates toward zero: scale 1.25 with a default of 100px gives 125, and scale 0.333
		// gives 33.
		return (int) (baseHeight * scale);
	}

	public int getFloatShadowPx(Activity activity) {
		// Only the floating subclass has a shadow margin; the corner-radius dimension is rounded,
		// so 7.5px becomes 8.
		if (this instanceof CardView_Float) {
			float radius = activity.getResources().getDimension(R.dimen.frm_card_radius);
			return Math.round(radius);
		}
		return 0;
	}

	public void initViews() {
		this.inflateLayout();
		this.headerLayout = (RelativeLayout) this.findViewById(R.id.rl_nv);
		this.headerIcon = (ImageView) this.findViewById(R.id.iv_nv_icon);
		this.titleView = (TextView) this.findViewById(R.id.tv_nv_title);
		this.actionButton = (TextView) this.findViewById(R.id.tv_nv_btn);
		ImageView overturnImgView = (ImageView) this.findViewById(R.id.iv_nv_btn);
		this.tipLayout = (LinearLayout) this.findViewById(R.id.ll_nv_tip);
		this.tipText = (TextView) this.findViewById(R.id.tv_nv_tip);

		this.contentContainer = (FrameLayout) this.findViewWithTag("fl_content");
		// Pre-increment means the first card's container gets id 1, the second gets id 2, and so
		// on.
		this.contentContainer.setId(++CardView.lastViewId);

		this.actionLayout = (LinearLayout) this.findViewById(R.id.ll_action);
		this.buttonLayouts[0] = (LinearLayout) this.findViewById(R.id.ll_btn1);
		this.buttonLayouts[1] = (LinearLayout) this.findViewById(R.id.ll_btn2);
		this.buttonLayouts[2] = (LinearLayout) this.findViewById(R.id.ll_btn3);
		this.buttonTexts[0] = (TextView) this.findViewById(R.id.tv_btn1);
		// These tags are what the click listener from setButtons reads back as the button
		// position.
		this.buttonTexts[0].setTag(0);
		this.buttonTexts[1] = (TextView) this.findViewById(R.id.tv_btn2);
		this.buttonTexts[1].setTag(1);
		this.buttonTexts[2] = (TextView) this.findViewById(R.id.tv_btn3);
		this.buttonTexts[2].setTag(2);
		ImageView overturnBtn = (ImageView) this.findViewById(R.id.iv_overturn_btn);
		this.scrollView = (ObservableScrollView) this.findViewById(R.id.sv_content);
	}

	public void inflateLayout() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.frm_card_flat_view, this);
	}

	public void setHeaderWithIconRes(String text, int iconRes) {
		this.showHeader();
		this.titleView.setText(text);
		if (iconRes > 0) {
			this.headerIcon.setImageResource(iconRes);
			this.headerIcon.setVisibility(VISIBLE);
		}
	}

	public void showActions() {
		this.actionLayout.setVisibility(VISIBLE);
		// Clears only the bottom padding and keeps the top, which the header calls control.
		this.contentContainer.setPadding(0, this.contentContainer.getPaddingTop(), 0, 0);
	}

	public void showHeader() {
		this.headerLayout.setVisibility(VISIBLE);
		// Clears only the top padding and keeps the bottom, which the action calls control.
		this.contentContainer.setPadding(0, 0, 0, this.contentContainer.getPaddingBottom());
	}

	@Override
	public void setContentHeightByUnit(float unit) {
		// Zero and negative units are ignored, so the current scroll-view height stays unchanged.
		if (unit <= 0) {
			return;
		}
		int height = this.getPixelHeight(unit);
		ViewGroup.LayoutParams params = this.scrollView.getLayoutParams();
		params.height = height;
		this.scrollView.setLayoutParams(params);
	}
}
