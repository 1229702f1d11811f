/*
 * Fills a fixed set of ImageViews with menu icons, reading the menus from ModuleRepository on a
 * background task. Tapping an icon opens that menu's module through PageNavigator. Nothing is
 * shown until loadMenus is called, and release drops the views and detaches the navigator.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.widget.ImageView;

import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.task.BackgroundTask;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.Callable;

public class ModuleMenuBinder implements View.OnClickListener
{
    private ImageView[] iconViews;
    private PageNavigator menuRouter;
    private BackgroundTask asyncRunner;

    public ModuleMenuBinder(PageControl pageControl, ImageView[] imageViews)
    {
        this.menuRouter = new PageNavigator(pageControl);
        this.iconViews = imageViews;
        this.asyncRunner = new BackgroundTask();
    }

    /**
     * The i-th view shows the i-th menu's logo and carries the MenuBean as its tag. Views beyond
     * the menu count are hidden, and menus beyond the view count are not shown. Example: 4 views
     * and 2 menus show two icons and hide two.
     */
    private void bindMenus(List<MenuBean> menus)
    {
        if (iconViews != null)
        {
            for (int i = 0; i < iconViews.length; i++)
            {
                ImageView icon = iconViews[i];
                if (i < menus.size())
                {
                    icon.setVisibility(View.VISIBLE);
                    MenuBean menu = menus.get(i);
                    ImageLoader.getInstance().displayImage(AppConfig.getInstance().getFullUrl(menu.menulogo), icon, AppContext.getImageOptions(0));
                    icon.setTag(menu);
                    icon.setOnClickListener(this);
                } else
                {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }

    public void release()
    {
        // After release, a load that finishes later binds nothing because the view array is null.
        if (iconViews != null) iconViews = null;
        if (menuRouter != null)
        {
            menuRouter.detach();
            menuRouter = null;
        }
    }

    public void loadMenus()
    {
        asyncRunner.execute(new Callable<List<MenuBean>>()
        {
            @Override public List<MenuBean> call() throws Exception
            {
                return ModuleRepository.loadMenus();
            }
        }, new TaskCallback<List<MenuBean>>()
        {
            @Override public void onSuccess(List<MenuBean> menus)
            {
                // A null result or a failed load leaves the views as they were.
                if (menus != null) bindMenus(menus);
            }

            @Override public void onFailed(Throwable throwable)
            {

            }
        });
    }

    /**
     * Only views that bindMenus tagged with a MenuBean trigger navigation.
     */
    @Override public void onClick(View v)
    {
        if (v.getTag() instanceof MenuBean)
        {
            MenuBean bean = (MenuBean) v.getTag();
            menuRouter.openModule(bean.loadBean);
        }
    }
}
