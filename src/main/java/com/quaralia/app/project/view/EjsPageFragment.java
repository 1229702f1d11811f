/*
 * Builds an EJS page fragment from a bean, and once the activity exists it shows the navigation
 * bar without a back button, except on the personal-center index page.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EjsBaseFragment;

/**
 * EJS静态页面
 *
 */
public class EjsPageFragment extends EjsBaseFragment {

	public static EjsPageFragment create(EJSBean ejsBean) {
		EjsPageFragment fragment = new EjsPageFragment();
		Bundle bundle = new Bundle();

		// Only the personal-center index page gets pageStyle -1, and every other page carries no
		// pageStyle entry.
		if (ejsBean.pageUrl.contains("personcenter/my_index.html")) {
			bundle.putInt("pageStyle", -1);
		}


		bundle.putSerializable("bean", ejsBean);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!getBean().pageUrl.contains("personcenter/my_index.html")){
			getPageControl().getNavigationBar().hideNbBack();
			getPageControl().getNavigationBar().show();
		}
	}
}
