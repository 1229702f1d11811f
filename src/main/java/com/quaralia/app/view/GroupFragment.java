/*
 * Declares the views shared by group-list screens: an expandable list inside a pull-to-refresh
 * layout, two tab labels, a slide indicator and a create entry, each bound by id through Butter
 * Knife. The class is abstract, so its subclasses supply the click, refresh, child-click,
 * long-press and scroll handlers it declares.
 */
package com.quaralia.app.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.wssb.ykb.R;

public abstract class GroupFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.ll_create)
    View llCreate;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_my)
    TextView tvMy;
    @BindView(R.id.tv_public)
    TextView tvPublic;
    @BindView(R.id.tv_create)
    DrawableText tvCreate;
    @BindView(R.id.view_slide)
    View viewSlide;
}
