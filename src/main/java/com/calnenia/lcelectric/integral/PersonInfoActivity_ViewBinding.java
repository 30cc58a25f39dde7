/*
 * Connects PersonInfoActivity to its layout. The constructor finds each view by id under the given
 * root, writes it into the activity's matching field, and hooks the score-detail and honours cells
 * to showjifen and showRongyu. unbind reverses this by clearing every field and detaching both
 * click listeners. An instance binds once and may be unbound once; a second unbind throws.
 */
package com.calnenia.lcelectric.integral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnenia.lcelectric.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PersonInfoActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private PersonInfoActivity target;

  /**
   * Own references to the two clickable cells, kept so unbind can detach their listeners after the
   * activity's fields are cleared.
   */
  private View wodeRongyu;
  private View jifenmingxi;

  /**
   * Uses the window's decor view as the root, so the activity must already have called
   * setContentView, as onCreate does before ButterKnife.bind.
   */
  @UiThread
  public PersonInfoActivity_ViewBinding(PersonInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonInfoActivity_ViewBinding(final PersonInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_infoupload_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_uploadinfo_name, "field 'name'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.edit_text_info_mobile, "field 'mobile'", TextView.class);
    target.jifen = Utils.findRequiredViewAsType(source, R.id.textview_uploadinfo_jifen, "field 'jifen'", TextView.class);
    target.mingci = Utils.findRequiredViewAsType(source, R.id.edit_text_uploadinfo_mobile, "field 'mingci'", TextView.class);
    target.xingbie = Utils.findRequiredViewAsType(source, R.id.radioGroup_info_gender, "field 'xingbie'", TextView.class);
    target.jiguan = Utils.findRequiredViewAsType(source, R.id.edit_text_info_location, "field 'jiguan'", TextView.class);
    target.minzu = Utils.findRequiredViewAsType(source, R.id.edit_text_info_nation, "field 'minzu'", TextView.class);
    target.rudangTime = Utils.findRequiredViewAsType(source, R.id.textview_info_rd_time, "field 'rudangTime'", TextView.class);
    target.dnZhiwu = Utils.findRequiredViewAsType(source, R.id.spinner_info_dnzw, "field 'dnZhiwu'", TextView.class);
    target.szZhibu = Utils.findRequiredViewAsType(source, R.id.spinner_info_dzb, "field 'szZhibu'", TextView.class);
    target.szXiaozu = Utils.findRequiredViewAsType(source, R.id.spinner_info_dxz, "field 'szXiaozu'", TextView.class);
    target.jobTime = Utils.findRequiredViewAsType(source, R.id.textview_uplpad_info_job_time, "field 'jobTime'", TextView.class);
    target.jobGangwei = Utils.findRequiredViewAsType(source, R.id.edittext_info_job, "field 'jobGangwei'", TextView.class);
    target.xueLi = Utils.findRequiredViewAsType(source, R.id.edittext_info_education, "field 'xueLi'", TextView.class);
    target.zhiCheng = Utils.findRequiredViewAsType(source, R.id.edittext_info_job_title, "field 'zhiCheng'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cell_info_woderongyu, "field 'wodeRongyu' and method 'showRongyu'");
    //noinspection Annotator,ConstantConditions
    target.wodeRongyu = view;
    wodeRongyu = view;
    // DebouncingOnClickListener drops repeat taps that land before the first one is handled, so a
    // double tap opens the honours page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRongyu();
      }
    });
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.cell_info_jifenmingxi, "field 'jifenmingxi' and method 'showjifen'");
    //noinspection Annotator,ConstantConditions
    target.jifenmingxi = view;
    jifenmingxi = view;
    // Same debounced wiring for the score-detail cell, calling showjifen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showjifen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonInfoActivity target = this.target;
    // The target is cleared before the fields, so a second call fails here instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.mobile = null;
    target.jifen = null;
    target.mingci = null;
    target.xingbie = null;
    target.jiguan = null;
    target.minzu = null;
    target.rudangTime = null;
    target.dnZhiwu = null;
    target.szZhibu = null;
    target.szXiaozu = null;
    target.jobTime = null;
    target.jobGangwei = null;
    target.xueLi = null;
    target.zhiCheng = null;
    target.wodeRongyu = null;
    target.avi = null;
    target.jifenmingxi = null;

    // Detaching the listeners lets the cells drop their reference to this binding and, through it,
    // to the activity.
    wodeRongyu.setOnClickListener(null);
    wodeRongyu = null;
    jifenmingxi.setOnClickListener(null);
    jifenmingxi = null;
  }
}
