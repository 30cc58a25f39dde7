/*
 * Fills a KSListAdapter.ViewHolder's two text fields from a row view by id and clears them in
 * unbind. A missing or wrongly typed view makes binding throw, and a second unbind throws too.
 */
package com.calnenia.lcelectric.mien;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class KSListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private KSListAdapter.ViewHolder target;

  @UiThread
  public KSListAdapter$ViewHolder_ViewBinding(KSListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txTt = Utils.findRequiredViewAsType(source, R.id.tx_tt, "field 'txTt'", TextView.class);
    target.txStt = Utils.findRequiredViewAsType(source, R.id.tx_stt, "field 'txStt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KSListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txTt = null;
    target.txStt = null;
  }
}
