/*
 * Connects ZBPaimingActivity's annotated fields to views in its layout and sends clicks on both
 * arrow buttons to changeTime, and unbind undoes all of it. The one-argument constructor searches
 * from the window's decor view, so it must run after setContentView, as onCreate does.
 */
package com.calnenia.lcelectric.zhibu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class ZBPaimingActivity_ViewBinding implements Unbinder {
  private ZBPaimingActivity target;

  /**
   * The left arrow's view is kept so unbind can remove its click listener; the next field does the
   * same for the right arrow.
   */
  private View view2131296346;

  private View view2131296347;

  @UiThread
  public ZBPaimingActivity_ViewBinding(ZBPaimingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZBPaimingActivity_ViewBinding(final ZBPaimingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an error naming the field and method if the id is missing, and
    // castView checks that the view really is an ImageButton.
    view = Utils.findRequiredView(source, R.id.button_paiming_left, "field 'leftButton' and method 'changeTime'");
    target.leftButton = Utils.castView(view, R.id.button_paiming_left, "field 'leftButton'", ImageButton.class);
    view2131296346 = view;
    // The debouncing listener filters out clicks that come in quick succession, so a fast double
    // tap does not step the year twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTime(Utils.<ImageButton>castParam(p0, "doClick", 0, "changeTime", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_paiming_right, "field 'rightButton' and method 'changeTime'");
    target.rightButton = Utils.castView(view, R.id.button_paiming_right, "field 'rightButton'", ImageButton.class);
    view2131296347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTime(Utils.<ImageButton>castParam(p0, "doClick", 0, "changeTime", 0));
      }
    });
    target.riqi = Utils.findRequiredViewAsType(source, R.id.riqi_paiming, "field 'riqi'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_paiming, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZBPaimingActivity target = this.target;
    // Clearing target first marks the binding as used, so a second unbind throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftButton = null;
    target.rightButton = null;
    target.riqi = null;
    target.mListView = null;

    // Removing the listeners drops their references to the activity along with the field
    // references above.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296347.setOnClickListener(null);
    view2131296347 = null;
  }
}
