/*
 * Connects ZBZPListActivity's three annotated fields to views in its layout and clears them again.
 * The one-argument constructor searches the activity's decor view, and
 * Utils.findRequiredViewAsType fails when an id is missing or has the wrong view type. unbind
 * nulls the fields and may run only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class ZBZPListActivity_ViewBinding implements Unbinder {
  private ZBZPListActivity target;

  @UiThread
  public ZBZPListActivity_ViewBinding(ZBZPListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZBZPListActivity_ViewBinding(ZBZPListActivity target, View source) {
    this.target = target;

    target.btNy = Utils.findRequiredViewAsType(source, R.id.bt_ny, "field 'btNy'", Button.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    target.mainSrl1 = Utils.findRequiredViewAsType(source, R.id.main_srl1, "field 'mainSrl1'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZBZPListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btNy = null;
    target.lv = null;
    target.mainSrl1 = null;
  }
}
