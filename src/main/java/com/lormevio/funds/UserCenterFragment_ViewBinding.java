/*
 * Binds and releases UserCenterFragment's four header and entry views. The constructor looks up
 * each id in the inflated view and assigns it to the fragment's field; a missing or wrongly typed
 * view makes the lookup fail. unbind nulls those fields and drops the target.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundcd.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserCenterFragment_ViewBinding<T extends UserCenterFragment> implements Unbinder {
  protected T target;

  public UserCenterFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.image_user_photo, "field 'mPhotoView'", SimpleDraweeView.class);
    target.mUserNickNameTv = Utils.findRequiredViewAsType(source, R.id.tv_user_nickname, "field 'mUserNickNameTv'", TextView.class);
    target.mShareAppTv = Utils.findRequiredViewAsType(source, R.id.tv_share_app, "field 'mShareAppTv'", TextView.class);
    target.mCreditCardTv = Utils.findRequiredViewAsType(source, R.id.tv_credit_card, "field 'mCreditCardTv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPhotoView = null;
    target.mUserNickNameTv = null;
    target.mShareAppTv = null;
    target.mCreditCardTv = null;

    this.target = null;
  }
}
