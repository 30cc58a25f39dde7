/*
 * Fills a DWDFda.ViewHolder's two text views from a row view and clears them on unbind, so each
 * row's views are looked up once.
 */
package com.calnenia.lcelectric.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class DWDFda$ViewHolder_ViewBinding implements Unbinder {
  private DWDFda.ViewHolder target;

  @UiThread
  public DWDFda$ViewHolder_ViewBinding(DWDFda.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails here with an exception naming the field.
    target.txTt = Utils.findRequiredViewAsType(source, R.id.tx_tt, "field 'txTt'", TextView.class);
    target.txStt = Utils.findRequiredViewAsType(source, R.id.tx_stt, "field 'txStt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DWDFda.ViewHolder target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txTt = null;
    target.txStt = null;
  }
}
