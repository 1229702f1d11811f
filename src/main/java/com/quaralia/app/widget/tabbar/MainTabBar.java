/*
 * Builds a tab strip from a list of MainPageBean entries and keeps each tab's selected look, title
 * color, badge count and dot tip up to date. bind() must run first. It stores the container and
 * beans, inflates one equal-weight tab per bean into the inner tab layout, and keeps a TabHolder
 * as each tab view's tag. The other methods read the tabs back through those tags. With fewer than
 * two beans the container is hidden and no tabs are built, so selectTab, setBadgeCount and
 * setTipVisible return early because isShown() is false. A tab tap reports the tab's index to a
 * TabSelectListener.
 */
package com.quaralia.app.widget.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainTabBar
{
    private Context context;

    private List<MainPageBean> tabBeans;

    private LinearLayout container;

    private LinearLayout tabContainer;

    /**
     * Fallback title color for the selected tab when its bean's color string cannot be parsed; 0
     * means keep the current color.
     */
    private int selectedColor;

    /**
     * Fallback title color for unselected tabs; it stays 0 until setSelectedColor sets it to gray.
     */
    private int unselectedColor;

    public MainTabBar(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space.
     */
    private void setVisible(View view, boolean visible)
    {
        if (visible)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts below 1 hide the badge, and counts above 99 are capped in the text. Example: 0 is
     * hidden, 42 shows "42", 150 shows "99+".
     */
    private void setBadge(TextView tv, int count)
    {
        if (count < 1)
        {
            tv.setVisibility(View.INVISIBLE);
        }
        else
        {
            tv.setVisibility(View.VISIBLE);
            if (count > 99)
            {
                tv.setText("99+");
            }
            else
            {
                tv.setText(String.valueOf(count));
            }
        }
    }

    public void bind(LinearLayout ll_container, List<MainPageBean> tabBeans, final TabSelectListener listener)
    {
        this.container = ll_container;
        this.tabBeans = tabBeans;
        // Looked up before the size check, so tabContainer is set even when the bar ends up
        // hidden.
        tabContainer = (LinearLayout) container.findViewById(R.id.wssb_ll_tab);
        if (tabBeans.size() < 2)
        {
            container.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < tabBeans.size(); i++)
        {
            MainPageBean tabBean = tabBeans.get(i);
            View view = View.inflate(context, R.layout.wpl_maintab_adapter, null);
            TabHolder holder = new TabHolder();
            holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            holder.unselectedIcon = (ImageView) view.findViewById(R.id.iv_unselected);
            holder.title = (TextView) view.findViewById(R.id.tv_tab);
            // Stores the tab's index on the title so the click handler can read it back.
            holder.title.setTag(i);
            holder.tips = view.findViewById(R.id.tips);
            holder.badge = (BadgeView) view.findViewById(R.id.tv_tips);
            holder.tips.setVisibility(View.INVISIBLE);
            holder.title.setText(tabBean.title);
            // An image URL, when non-empty, takes precedence over the bundled resource id; the
            // same applies to the unselected icon below.
            if (tabBean.selectedImageUrl != null && !tabBean.selectedImageUrl.isEmpty())
            {
                ImageLoader.getInstance().displayImage(tabBean.selectedImageUrl, holder.selectedIcon);
            }
            else
            {
                holder.selectedIcon.setImageResource(tabBean.selectedImageId);
            }
            if (tabBean.unselectedImageUrl != null && !tabBean.unselectedImageUrl.isEmpty())
            {
                ImageLoader.getInstance().displayImage(tabBean.unselectedImageUrl, holder.unselectedIcon);
            }
            else
            {
                holder.unselectedIcon.setImageResource(tabBean.unselectedImageId);
            }

            setBadge(holder.badge, tabBean.tips);

            // Weight 1 gives every tab an equal share of the strip.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            view.setTag(holder);
            tabContainer.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // Reads the index from the title's tag instead of the loop variable.
                    int position = (int) view.findViewById(R.id.tv_tab).getTag();
                    if (listener != null)
                    {
                        listener.onTabSelected(position);
                    }
                }
            });

        }
    }

    public int getTabCount()
    {
        return tabContainer.getChildCount();
    }

    public TabHolder getTabHolder(int index)
    {
        Object tag = tabContainer.getChildAt(index).getTag();
        if (tag != null)
        {
            return (TabHolder) tag;
        }
        return null;
    }

    /**
     * Also resets the unselected fallback color to gray, so this call sets both fallbacks.
     */
    public void setSelectedColor(int selectedColor)
    {
        this.selectedColor = selectedColor;
        this.unselectedColor = Color.GRAY;
    }

    public boolean isShown()
    {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the selected icon and the bean's fontSelectedColor on the tab at selectIndex, and the
     * unselected icon and fontColor on all others. Colors are strings parsed with
     * Color.parseColor, and a failed parse uses the fields above. An index outside the tab range
     * leaves every tab unselected.
     */
    public void selectTab(int selectIndex)
    {
        if (!isShown())
        {
            return;
        }
        for (int i = 0; i < getTabCount(); i++)
        {
            TabHolder holder = getTabHolder(i);
            if (i == selectIndex)
            {
                holder.unselectedIcon.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                try
                {
                    if (tabBeans != null)
                        holder.title.setTextColor(Color.parseColor(tabBeans.get(selectIndex).fontSelectedColor));
                }
                catch (Exception e)
                {
                	if(selectedColor!=0)//颜色设置错误，则不改变本色
                		holder.title.setTextColor(selectedColor);
                }
            }
            else
            {
                holder.unselectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);
                try
                {
                    if (tabBeans != null)
                    {
						
						holder.title.setTextColor(Color.parseColor(tabBeans.get(i)
								.fontColor));
					}
					
                }
                catch (Exception e)
                {
                    // Unlike the selected branch, this fallback is applied without checking for 0.
                    holder.title.setTextColor(unselectedColor);
                }
            }
        }
    }

    public void setBadgeCount(int position, int count)
    {
        if (!isShown())
        {
            return;
        }
        // Positions outside 0 to tabCount-1 are ignored.
        if (position >= getTabCount() || position <= -1)
        {
            return;
        }
        TabHolder holder = getTabHolder(position);
        if (holder != null)
        {
            setBadge(holder.badge, count);
        }
    }

    /**
     * A Boolean shows or hides the dot tip, and an Integer sets the badge count; any other type,
     * or null, changes nothing.
     */
    public void setBadgeValue(int position, Object value)
    {
        if (value instanceof Boolean)
        {
            setTipVisible(position, (boolean) value);
        }
        else if (value instanceof Integer)
        {
            setBadgeCount(position, (int) value);
        }
    }

    public void setTipVisible(int position, boolean visible)
    {
        if (!isShown())
        {
            return;
        }
        if (position >= getTabCount() || position <= -1)
        {
            return;
        }
        TabHolder holder = getTabHolder(position);
        if (holder != null)
        {
            setVisible(holder.tips, visible);
        }
    }

    public interface TabSelectListener
    {
        public void onTabSelected(int position);
    }

    /**
     * Holds one tab's view references; bind stores it as the tab view's tag for getTabHolder to
     * return.
     */
    public class TabHolder
    {
        ImageView selectedIcon;

        ImageView unselectedIcon;

        TextView title;

        View tips;

        BadgeView badge;
    }
}
