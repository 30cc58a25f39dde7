/*
 * Wires SettingActivity's click methods to five views and removes them again on unbind. The
 * constructor finds each view by id, keeps it in a field and sets a debouncing listener. For the
 * four rows that listener calls cellOnclick with the clicked view; for the button it calls logout.
 * unbind walks the same fields, detaching each listener and nulling the reference.
 */
package com.calnenia.lcelectric.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Each view field is kept so that unbind can reach the view again and clear its listener.
   */
  private View view2131296750;

  private View view2131296751;

  private View view2131296752;

  private View view2131296754;

  private View view2131296350;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Searches the activity's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes this lookup fail; the quoted text names the method in that error.
    view = Utils.findRequiredView(source, R.id.textView_setting_1, "method 'cellOnclick'");
    view2131296750 = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the main thread
    // re-enables it after the previous click. This stops a double tap from starting a screen
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cellOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_setting_2, "method 'cellOnclick'");
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cellOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_setting_3, "method 'cellOnclick'");
    view2131296752 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cellOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_setting_5, "method 'cellOnclick'");
    view2131296754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cellOnclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_settting, "method 'logout'");
    view2131296350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners must be removed because each anonymous listener holds the final target, which
    // keeps the activity reachable from its views.
    view2131296750.setOnClickListener(null);
    view2131296750 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296752.setOnClickListener(null);
    view2131296752 = null;
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
    view2131296350.setOnClickListener(null);
    view2131296350 = null;
  }
}
