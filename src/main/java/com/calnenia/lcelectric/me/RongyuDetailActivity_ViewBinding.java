/*
 * Connects RongyuDetailActivity's annotated fields to their views by id and releases them again.
 * The constructor looks up each id under the given root and assigns the result to the matching
 * field. unbind first clears the stored target, then nulls each field.
 */
package com.calnenia.lcelectric.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class RongyuDetailActivity_ViewBinding implements Unbinder {
  private RongyuDetailActivity target;

  @UiThread
  public RongyuDetailActivity_ViewBinding(RongyuDetailActivity target) {
    // With no root given, the activity's window decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RongyuDetailActivity_ViewBinding(RongyuDetailActivity target, View source) {
    this.target = target;

    // The lookup fails on a missing id or a wrong view type; the quoted text names the field in
    // that error.
    target.leibie = Utils.findRequiredViewAsType(source, R.id.textView6, "field 'leibie'", TextView.class);
    target.biaoti = Utils.findRequiredViewAsType(source, R.id.textView7, "field 'biaoti'", TextView.class);
    target.biaotiStr = Utils.findRequiredViewAsType(source, R.id.textView8, "field 'biaotiStr'", TextView.class);
    target.dengji = Utils.findRequiredViewAsType(source, R.id.textView9, "field 'dengji'", TextView.class);
    target.dengjiStr = Utils.findRequiredViewAsType(source, R.id.textView10, "field 'dengjiStr'", TextView.class);
    target.beizhu = Utils.findRequiredViewAsType(source, R.id.textView11, "field 'beizhu'", TextView.class);
    target.zhuangtai = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'zhuangtai'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_rongyu_image, "field 'mGridView'", GridView.class);
    target.dengjiView = Utils.findRequiredView(source, R.id.dengji, "field 'dengjiView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RongyuDetailActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leibie = null;
    target.biaoti = null;
    target.biaotiStr = null;
    target.dengji = null;
    target.dengjiStr = null;
    target.beizhu = null;
    target.zhuangtai = null;
    target.mGridView = null;
    target.dengjiView = null;
  }
}
