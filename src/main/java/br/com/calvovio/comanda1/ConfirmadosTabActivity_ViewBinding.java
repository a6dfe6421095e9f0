/*
 * Binds ConfirmadosTabActivity's mRelative to the RelativeLayout found under source by the id
 * confirmados_container, and fails at once if that view is missing or has another type. unbind
 * clears the field and drops the target, so a second unbind throws IllegalStateException.
 */
package br.com.calvovio.comanda1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfirmadosTabActivity_ViewBinding<T extends ConfirmadosTabActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ConfirmadosTabActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRelative = Utils.findRequiredViewAsType(source, R.id.confirmados_container, "field 'mRelative'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRelative = null;

    this.target = null;
  }
}
