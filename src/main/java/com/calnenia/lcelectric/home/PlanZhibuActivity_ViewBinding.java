/*
 * Connects each bound view field of PlanZhibuActivity to its view, found by id under the given
 * root, and sets all ten fields back to null on unbind. findRequiredViewAsType throws an exception
 * naming the field when a view is missing or has another type, so the layout must contain every
 * one of these ids before init runs.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PlanZhibuActivity_ViewBinding implements Unbinder {
  private PlanZhibuActivity target;

  @UiThread
  public PlanZhibuActivity_ViewBinding(PlanZhibuActivity target) {
    // The window's decor view is the search root, so setContentView must come first, as it does in
    // onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlanZhibuActivity_ViewBinding(PlanZhibuActivity target, View source) {
    this.target = target;

    // tabs and tabcontent use the framework ids android.R.id.tabs and android.R.id.tabcontent,
    // which TabHost.setup() also looks up inside the TabHost.
    target.tabs = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'tabs'", TabWidget.class);
    target.listviewPlanList = Utils.findRequiredViewAsType(source, R.id.listview_plan_list, "field 'listviewPlanList'", ListView.class);
    target.mainSrl1 = Utils.findRequiredViewAsType(source, R.id.main_srl1, "field 'mainSrl1'", SwipeRefreshLayout.class);
    target.widgetLayoutRed = Utils.findRequiredViewAsType(source, R.id.widget_layout_red, "field 'widgetLayoutRed'", LinearLayout.class);
    target.listviewPlanListOther = Utils.findRequiredViewAsType(source, R.id.listview_plan_list_other, "field 'listviewPlanListOther'", ListView.class);
    target.mainSrl2 = Utils.findRequiredViewAsType(source, R.id.main_srl2, "field 'mainSrl2'", SwipeRefreshLayout.class);
    target.widgetLayoutYellow = Utils.findRequiredViewAsType(source, R.id.widget_layout_yellow, "field 'widgetLayoutYellow'", LinearLayout.class);
    target.tabcontent = Utils.findRequiredViewAsType(source, android.R.id.tabcontent, "field 'tabcontent'", FrameLayout.class);
    // tabHostMien must be bound before init, which calls setup() and addTab on it.
    target.tabHostMien = Utils.findRequiredViewAsType(source, R.id.tab_host_mien, "field 'tabHostMien'", TabHost.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanZhibuActivity target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that still reads these fields, such as a late callback, gets null.
    target.tabs = null;
    target.listviewPlanList = null;
    target.mainSrl1 = null;
    target.widgetLayoutRed = null;
    target.listviewPlanListOther = null;
    target.mainSrl2 = null;
    target.widgetLayoutYellow = null;
    target.tabcontent = null;
    target.tabHostMien = null;
    target.avi = null;
  }
}
