/*
 * Shows an EJS page inside a card. show builds an EJSFragment through createFragment and hands it
 * to the inherited setContentFragment, using the same tag that createFragment used to remove any
 * earlier fragment for this page.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.cardview.CardView;

/**
 * 特殊的CardView-EJS Webview
 * 
 * 
 */
public class EJSCardView extends CardView
{
    public EJSCardView(Context context) {
        super(context);
    }

    /**
     * 创建Fragment
     */
    private Fragment createFragment(AppCompatActivity activity,
            EJSBean bean, int containerId, int appCustomTabsMode) {
        if (activity != null && bean != null && contentContainer != null) {
            // This changes the caller's own bean object before the card fragment receives it.
            bean.pageStyle = -1;
            // The tag is the container id, a colon and the page URL. For example, id 42 and
            // "a.html" give "42:a.html", so each page keeps at most one fragment per container.
            String fragmentTag = contentContainer.getId() + ":" + bean.pageUrl;
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment cardFragment = manager.findFragmentByTag(fragmentTag);
            if (cardFragment != null) {
                manager.beginTransaction()
                        .remove(cardFragment).commit();
            }
            return EJSFragment.newCardInstance(bean,
                    containerId, appCustomTabsMode, this);
        }
        // A null result comes from a missing activity, bean or container, and show then does
        // nothing.
        return null;
    }

    public void show(AppCompatActivity activity, EJSBean bean,
            int appCustomTabsMode) {
        Fragment fragment = createFragment(activity, bean, appCustomTabsMode, 0);
        if (fragment != null) {
            setContentFragment(activity, fragment, appCustomTabsMode,
                    contentContainer.getId() + ":" + bean.pageUrl);
        }
    }

}
