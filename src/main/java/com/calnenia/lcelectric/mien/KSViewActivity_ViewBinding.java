/*
 * Binds the activity's WebView field by id from the decor view or a given source view, and clears
 * it in unbind. Binding throws if the view is missing or not a WebView, and a second unbind also
 * throws.
 */
package com.calnenia.lcelectric.mien;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;

public class KSViewActivity_ViewBinding implements Unbinder {
  private KSViewActivity target;

  @UiThread
  public KSViewActivity_ViewBinding(KSViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KSViewActivity_ViewBinding(KSViewActivity target, View source) {
    this.target = target;

    target.webViewKs = Utils.findRequiredViewAsType(source, R.id.webView_ks, "field 'webViewKs'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KSViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewKs = null;
  }
}
