/*
 * Connects the review screen's annotated fields and click handler to the views of a layout, and
 * undoes that link in unbind. The one-argument constructor uses the activity window's decor view
 * as the search root. The two-argument one looks up each required id, assigns the typed views, and
 * gives both action buttons a debouncing listener that forwards to caozuo. unbind may run once: it
 * clears the activity's view fields and removes both listeners.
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

public class ShenHeHuiYIActivity_ViewBinding implements Unbinder {
  private ShenHeHuiYIActivity target;

  /**
   * The button views are kept so unbind can remove their listeners after the activity's own fields
   * are set to null.
   */
  private View bohuiClick;

  private View tongguoClick;

  @UiThread
  public ShenHeHuiYIActivity_ViewBinding(ShenHeHuiYIActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShenHeHuiYIActivity_ViewBinding(final ShenHeHuiYIActivity target, View source) {
    this.target = target;

    View view;
    target.fenshu = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'fenshu'", TextView.class);
    target.huiyi = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'huiyi'", TextView.class);
    target.dafenren = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'dafenren'", TextView.class);
    target.yiju = Utils.findRequiredViewAsType(source, R.id.edittext_shenhehuiyi_yiju, "field 'yiju'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_rongyu_image, "field 'mGridView'", GridView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.textview_huiyuio_status, "field 'status'", TextView.class);
    // One view both fills the bohui field and receives the click listener, so this id must name a
    // Button or castView throws.
    view = Utils.findRequiredView(source, R.id.button_shenhehuiyi_bohiu, "field 'bohui' and method 'caozuo'");
    target.bohui = Utils.castView(view, R.id.button_shenhehuiyi_bohiu, "field 'bohui'", Button.class);
    bohuiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the Button that caozuo expects. The debouncing
        // listener drops a click that arrives too soon after the previous one.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    ShenHeHuiYIActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fenshu = null;
    target.huiyi = null;
    target.dafenren = null;
    target.yiju = null;
    target.mGridView = null;
    target.status = null;
    target.bohui = null;
    target.tongguo = null;

    bohuiClick.setOnClickListener(null);
    bohuiClick = null;
    tongguoClick.setOnClickListener(null);
    tongguoClick = null;
  }
}
