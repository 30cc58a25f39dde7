/*
 * Links AddImageActivity to its layout by finding the grid, the loading indicator and the add
 * button and storing them in the activity's fields. It also gives the button a debouncing listener
 * that calls tijiao. unbind clears those fields and the listener and can run once per binding.
 */
package com.calnenia.lcelectric.zhibu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;
import com.wang.avi.AVLoadingIndicatorView;

public class AddImageActivity_ViewBinding implements Unbinder {
  private AddImageActivity target;

  private View zengjiaView;

  @UiThread
  public AddImageActivity_ViewBinding(AddImageActivity target) {
    // Uses the activity window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddImageActivity_ViewBinding(final AddImageActivity target, View source) {
    this.target = target;

    View view;
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_addrongyu_image, "field 'mGridView'", GridView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    // A required lookup fails with an exception naming the field and the method if the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.button_add_image, "field 'zengjia' and method 'tijiao'");
    target.zengjia = Utils.castView(view, R.id.button_add_image, "field 'zengjia'", Button.class);
    zengjiaView = view;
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
    AddImageActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.avi = null;
    target.zengjia = null;

    zengjiaView.setOnClickListener(null);
    zengjiaView = null;
  }
}
