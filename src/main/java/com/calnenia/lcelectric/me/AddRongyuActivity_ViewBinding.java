/*
 * Puts the views of AddRongyuActivity's layout into its fields and wires the submit button to
 * tijiao(); unbind() undoes both. The constructor looks up each required view under the source
 * view and stores it on the target. unbind() then clears those fields and the button's listener,
 * and can run only once per binding.
 */
package com.calnenia.lcelectric.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;
import com.wang.avi.AVLoadingIndicatorView;

public class AddRongyuActivity_ViewBinding implements Unbinder {
  private AddRongyuActivity target;

  /**
   * Keeps the submit button so unbind() can still detach its listener after target has been
   * cleared.
   */
  private View view2131296352;

  @UiThread
  public AddRongyuActivity_ViewBinding(AddRongyuActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set,
    // or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddRongyuActivity_ViewBinding(final AddRongyuActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.textView0, "field 'title'", TextView.class);
    target.biaoti = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'biaoti'", EditText.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'title2'", TextView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'mSpinner'", Spinner.class);
    target.beizhu = Utils.findRequiredViewAsType(source, R.id.edittext_shenhehuiyi_yiju, "field 'beizhu'", EditText.class);
    target.view = Utils.findRequiredView(source, R.id.add_rongyu_title, "field 'view'");
    target.snipView = Utils.findRequiredView(source, R.id.dengji, "field 'snipView'");
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_addrongyu_image, "field 'mGridView'", GridView.class);
    // The button is looked up as a plain View and then cast, so the same reference can also carry
    // the click listener.
    view = Utils.findRequiredView(source, R.id.button_shenhehuiyi_tongguo, "field 'zengjia'");
    target.zengjia = Utils.castView(view, R.id.button_shenhehuiyi_tongguo, "field 'zengjia'", Button.class);
    view2131296352 = view;
    // DebouncingOnClickListener drops clicks that follow another too closely, so a quick double
    // tap calls tijiao() once.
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
    AddRongyuActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.biaoti = null;
    target.title2 = null;
    target.mSpinner = null;
    target.beizhu = null;
    target.view = null;
    target.snipView = null;
    target.avi = null;
    target.mGridView = null;
    target.zengjia = null;

    // Detaching the listener releases the anonymous listener's hold on the activity.
    view2131296352.setOnClickListener(null);
    view2131296352 = null;
  }
}
