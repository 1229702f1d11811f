/*
 * Connects a CardBinder view to a HomeCardRepository for the home page cards. The repository is
 * built with this presenter, and start() asks it for all cards. start() attaches the view, binds
 * the cards and hands over the PageControl's context, but only while both view and control are
 * set. init() drops both references, so later start() calls do nothing and getCardView() returns
 * null.
 */
package com.quaralia.app.presenter;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardBinder;
import com.quaralia.app.contract.CardPageView;
import com.quaralia.app.contract.CardRepository;
import com.quaralia.app.settings.HomeCardRepository;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * 首页功能组管理对象
 */
public class HomeCardPresenter implements CardPageView {
    private PageControl control;
    private CardBinder view;
    private CardRepository model;
    
    public HomeCardPresenter(PageControl control, CardBinder view) {
        this.control = control;
        this.view = view;
        this.model = new HomeCardRepository(this);
    }
    
    @Override
    public void init() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
    
    @Override
    public void refresh() {
       // Only the repository is cleared here; the view keeps what it was bound to until start()
       // runs again.
       model.clear();
    }
    
    @Override
    public List<CardBean> getCards() {
        return model.getCards();
    }
    
    @Override
    public Map<String, View> getCardView() {
        return view == null ? null : view.getCardView();
    }
    
    @Override
    public void start() {
        if (view != null && control != null) {
            view.attach();
            view.bindCards(model.getAllCards());
            view.attachContext(control.getContext());
        }
    }
}
