/*
 * Finds the fragment's progress bar, order panel and recycler in the inflated view and stores them
 * in its fields. Lookup fails if a view is missing or has a different type. unbind clears the
 * fields again.
 */
package br.com.calvovio.comanda1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfirmadosFragment_ViewBinding<T extends ConfirmadosFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ConfirmadosFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.confirmados_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mPedido = Utils.findRequiredViewAsType(source, R.id.layout_fragment_pedido, "field 'mPedido'", LinearLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.confirmados_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressBar = null;
    target.mPedido = null;
    target.mRecycler = null;

    this.target = null;
  }
}
