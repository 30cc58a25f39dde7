/*
 * Wires the honor review screen to its layout. Each annotated field receives the required view of
 * its id, and both action buttons get a debouncing click listener that calls caozuo. The
 * one-argument constructor searches the activity window's decor view. unbind may run once: it sets
 * all eleven view fields to null and detaches both listeners.
 */
package com.calnenia.lcelectric.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class ShenHeRongYUActivity_ViewBinding implements Unbinder {
  private ShenHeRongYUActivity target;

  /**
   * Held only so unbind can detach the button listeners.
   */
  private View bohuiClick;

  private View tongguoClick;

  @UiThread
  public ShenHeRongYUActivity_ViewBinding(ShenHeRongYUActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShenHeRongYUActivity_ViewBinding(final ShenHeRongYUActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so every bound id must exist in the layout.
    target.leibie = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'leibie'", TextView.class);
    target.biaoti = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'biaoti'", TextView.class);
    target.biaotistr = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'biaotistr'", TextView.class);
    target.dengji = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'dengji'", TextView.class);
    target.dengjiStr = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'dengjiStr'", TextView.class);
    target.beizhu = Utils.findRequiredViewAsType(source, R.id.edittext_shenhehuiyi_yiju, "field 'beizhu'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_rongyu_image, "field 'mGridView'", GridView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.textview_rongyu_status, "field 'status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_shenhehuiyi_bohiu, "field 'bohui' and method 'caozuo'");
    target.bohui = Utils.castView(view, R.id.button_shenhehuiyi_bohiu, "field 'bohui'", Button.class);
    bohuiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards the clicked view, cast to Button, to caozuo, which picks reject or approve by
        // its id.
        target.caozuo((Button) Utils.castParam(p0, "doClick", 0, "caozuo", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_shenhehuiyi_tongguo, "field 'tongguo' and method 'caozuo'");
    target.tongguo = Utils.castView(view, R.id.button_shenhehuiyi_tongguo, "field 'tongguo'", Button.class);
    tongguoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.caozuo((Button) Utils.castParam(p0, "doClick", 0, "caozuo", 0));
      }
    });
    // dengjiView is bound as a plain View with no cast, because reloadView only changes its
    // visibility.
    target.dengjiView = Utils.findRequiredView(source, R.id.dengji, "field 'dengjiView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShenHeRongYUActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leibie = null;
    target.biaoti = null;
    target.biaotistr = null;
    target.dengji = null;
    target.dengjiStr = null;
    target.beizhu = null;
    target.mGridView = null;
    target.status = null;
    target.bohui = null;
    target.tongguo = null;
    target.dengjiView = null;

    bohuiClick.setOnClickListener(null);
    bohuiClick = null;
    tongguoClick.setOnClickListener(null);
    tongguoClick = null;
  }
}
