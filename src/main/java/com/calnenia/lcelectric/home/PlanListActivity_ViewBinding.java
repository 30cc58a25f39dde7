/*
 * Binds PlanListActivity's mListView to the listview_plan_list view in the activity's window, and
 * clears that field again on unbind. Binding fails with an exception if the view is missing or is
 * not a ListView.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class PlanListActivity_ViewBinding implements Unbinder {
  private PlanListActivity target;

  @UiThread
  public PlanListActivity_ViewBinding(PlanListActivity target) {
    // The decor view is the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlanListActivity_ViewBinding(PlanListActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_plan_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanListActivity target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
