/*
 * Binds the activity's annotated view fields from a source view by id, and clears them again in
 * unbind. The one-argument constructor uses the activity window's decor view as the source. Each
 * lookup must find a view of the stated type, and unbind may run only once per binding.
 */
package com.calnenia.lcelectric.mien;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class KSListActivity_ViewBinding implements Unbinder {
  private KSListActivity target;

  @UiThread
  public KSListActivity_ViewBinding(KSListActivity target) {
    // The decor view holds the whole content layout, so every id below is searched in the
    // activity's full view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KSListActivity_ViewBinding(KSListActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the id is absent or the view is not the given type,
    // naming the field in the message.
    target.tabs = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'tabs'", TabWidget.class);
    target.listviewPlanList = Utils.findRequiredViewAsType(source, R.id.listview_plan_list, "field 'listviewPlanList'", ListView.class);
    target.mainSrl1 = Utils.findRequiredViewAsType(source, R.id.main_srl1, "field 'mainSrl1'", SwipeRefreshLayout.class);
    target.widgetLayoutRed = Utils.findRequiredViewAsType(source, R.id.widget_layout_red, "field 'widgetLayoutRed'", LinearLayout.class);
    target.listviewPlanListOther = Utils.findRequiredViewAsType(source, R.id.listview_plan_list_other, "field 'listviewPlanListOther'", ListView.class);
    target.mainSrl2 = Utils.findRequiredViewAsType(source, R.id.main_srl2, "field 'mainSrl2'", SwipeRefreshLayout.class);
    target.widgetLayoutYellow = Utils.findRequiredViewAsType(source, R.id.widget_layout_yellow, "field 'widgetLayoutYellow'", LinearLayout.class);
    target.tabHostMien = Utils.findRequiredViewAsType(source, R.id.tab_host_mien, "field 'tabHostMien'", TabHost.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KSListActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.tabs = null;
    target.listviewPlanList = null;
    target.mainSrl1 = null;
    target.widgetLayoutRed = null;
    target.listviewPlanListOther = null;
    target.mainSrl2 = null;
    target.widgetLayoutYellow = null;
    target.tabHostMien = null;
  }
}
