/*
 * Connects a PedidoFragment to its inflated layout. The constructor looks up each required view by
 * ID, stores it in the fragment's fields, and routes button clicks and the long press to the
 * fragment's onClick and onLongClick. unbind undoes this once, clearing the fields and listeners;
 * a second call throws.
 */
package br.com.calvovio.comanda1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PedidoFragment_ViewBinding<T extends PedidoFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listeners attached here.
   */
  private View viewConfirmar;

  private View viewViagem;

  @UiThread
  public PedidoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the ID is missing from
    // source or has another type. The quoted text only feeds that message.
    target.lvItens = Utils.findRequiredViewAsType(source, R.id.lvItens, "field 'lvItens'", ListView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvProdutoTotal = Utils.findRequiredViewAsType(source, R.id.tvProdutoTotal, "field 'tvProdutoTotal'", TextView.class);
    target.tvServicoTotal = Utils.findRequiredViewAsType(source, R.id.tvServicoTotal, "field 'tvServicoTotal'", TextView.class);
    target.tvMesaComanda = Utils.findRequiredViewAsType(source, R.id.tvMesaComanda, "field 'tvMesaComanda'", TextView.class);
    target.tvCliente = Utils.findRequiredViewAsType(source, R.id.tvCliente, "field 'tvCliente'", TextView.class);
    target.tvEntrada = Utils.findRequiredViewAsType(source, R.id.tvEntrada, "field 'tvEntrada'", TextView.class);
    target.tvConsumacao = Utils.findRequiredViewAsType(source, R.id.tvConsumacao, "field 'tvConsumacao'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btConfirmar, "field 'btConfirmar' and method 'onClick'");
    target.btConfirmar = Utils.castView(view, R.id.btConfirmar, "field 'btConfirmar'", Button.class);
    viewConfirmar = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs its posted reset,
    // so a double tap on confirm normally calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both buttons share onClick, which tells them apart by view ID.
    view = Utils.findRequiredView(source, R.id.btViagem, "field 'btViagem', method 'onClick', and method 'onLongClick'");
    target.btViagem = Utils.castView(view, R.id.btViagem, "field 'btViagem'", ImageButton.class);
    viewViagem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The fragment's return value decides whether the long press is consumed; onLongClick
        // always returns true.
        return target.onLongClick(v);
      }
    });
    target.tvViagem = Utils.findRequiredViewAsType(source, R.id.tvViagem, "field 'tvViagem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind, after which target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.lvItens = null;
    target.tvTotal = null;
    target.tvProdutoTotal = null;
    target.tvServicoTotal = null;
    target.tvMesaComanda = null;
    target.tvCliente = null;
    target.tvEntrada = null;
    target.tvConsumacao = null;
    target.btConfirmar = null;
    target.btViagem = null;
    target.tvViagem = null;

    // The listeners hold the target, so they are removed from the stored views as well as from the
    // fields.
    viewConfirmar.setOnClickListener(null);
    viewConfirmar = null;
    viewViagem.setOnClickListener(null);
    viewViagem.setOnLongClickListener(null);
    viewViagem = null;

    this.target = null;
  }
}
