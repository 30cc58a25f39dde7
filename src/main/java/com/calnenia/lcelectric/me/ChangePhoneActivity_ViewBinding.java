/*
 * Connects ChangePhoneActivity's number and code fields and its two clickable views to the
 * activity. Clicks on the code button go to huoqu() and clicks on the submit button go to
 * tijiao(). The constructor searches the given source view; unbind() clears the fields and both
 * listeners and throws if it is called twice.
 */
package com.calnenia.lcelectric.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  private ChangePhoneActivity target;

  /**
   * Kept so unbind() can remove their listeners after target has been cleared.
   */
  private View view2131296435;

  private View view2131296331;

  @UiThread
  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    // Searches the decor view, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mobile = Utils.findRequiredViewAsType(source, R.id.edittext_change_mobile, "field 'mobile'", EditText.class);
    target.yanzhengma = Utils.findRequiredViewAsType(source, R.id.edittext_change_yanzhengma, "field 'yanzhengma'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edittext_change_getyanzhengma, "field 'getYanzheng' and method 'huoqu'");
    target.getYanzheng = Utils.castView(view, R.id.edittext_change_getyanzhengma, "field 'getYanzheng'", TextView.class);
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to huoqu's TextView parameter and throws, naming the
        // method, if the type does not match.
        target.huoqu(Utils.castParam(p0, "doClick", 0, "huoqu", 0));
      }
    });
    // The submit button has no field; it is looked up only to attach its listener.
    view = Utils.findRequiredView(source, R.id.button_change_tijiao, "method 'tijiao'");
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tijiao();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePhoneActivity target = this.target;
    // The first call nulls target, so a repeated unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mobile = null;
    target.yanzhengma = null;
    target.getYanzheng = null;

    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
  }
}
