/*
 * Binds a ZBZPAdapter row holder: the constructor finds the two required TextViews by id and
 * assigns them to the holder's fields, failing if either is absent or of another type. unbind
 * nulls those fields and the target, and a second unbind throws IllegalStateException.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class ZBZPAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ZBZPAdapter.ViewHolder target;

  @UiThread
  public ZBZPAdapter$ViewHolder_ViewBinding(ZBZPAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txTt = Utils.findRequiredViewAsType(source, R.id.tx_tt, "field 'txTt'", TextView.class);
    target.txStt = Utils.findRequiredViewAsType(source, R.id.tx_stt, "field 'txStt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZBZPAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txTt = null;
    target.txStt = null;
  }
}
