/*
 * Finds the activity's list view and swipe layout by id, stores them in its fields, and sets them
 * back to null on unbind.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class DWDFActivity_ViewBinding implements Unbinder {
  private DWDFActivity target;

  @UiThread
  public DWDFActivity_ViewBinding(DWDFActivity target) {
    // Without an explicit root, views are searched in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DWDFActivity_ViewBinding(DWDFActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws, naming the field, when the id is missing or the view
    // has another type.
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    target.mainSrl1 = Utils.findRequiredViewAsType(source, R.id.main_srl1, "field 'mainSrl1'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DWDFActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.mainSrl1 = null;
  }
}
