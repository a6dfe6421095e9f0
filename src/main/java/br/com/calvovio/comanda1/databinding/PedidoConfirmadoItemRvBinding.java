/*
 * Declares the typed view holder for the pedido_confirmado_item_rv row: a wrapper, four TextViews
 * and an ImageView, plus two bindable variables. These are the Pedido shown in the row and a
 * separate observation string. PedidosConfirmadosAdapter inflates one per row, listens for long
 * clicks on confirmacaoWrapper, and fills item and obs through the abstract setters. Every static
 * inflate and bind overload uses DataBindingUtil with the layout fixed. Without a component they
 * fall back to DataBindingUtil.getDefaultComponent().
 */
package br.com.calvovio.comanda1.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calvovio.comanda1.R;
import br.com.calvovio.pdv7.data.Pedido;

public abstract class PedidoConfirmadoItemRvBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout confirmacaoWrapper;

  @NonNull
  public final TextView confirmadoObs;

  @NonNull
  public final TextView confirmadoPreco;

  @NonNull
  public final TextView confirmadoProduto;

  @NonNull
  public final TextView confirmadoQuantidade;

  @NonNull
  public final ImageView ivViagem;

  @Bindable
  protected Pedido mItem;

  /**
   * Kept apart from mItem. The adapter passes text built from the modification list plus
   * observacoes, and the subclass hides confirmadoObs when this text is blank.
   */
  @Bindable
  protected String mObs;

  /**
   * The subclass passes zero for _localFieldCount, so neither variable is watched for internal
   * changes.
   */
  protected PedidoConfirmadoItemRvBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, LinearLayout confirmacaoWrapper, TextView confirmadoObs,
      TextView confirmadoPreco, TextView confirmadoProduto, TextView confirmadoQuantidade,
      ImageView ivViagem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmacaoWrapper = confirmacaoWrapper;
    this.confirmadoObs = confirmadoObs;
    this.confirmadoPreco = confirmadoPreco;
    this.confirmadoProduto = confirmadoProduto;
    this.confirmadoQuantidade = confirmadoQuantidade;
    this.ivViagem = ivViagem;
  }

  /**
   * Each setter sets only its own dirty bit, so setting item does not refresh the obs view, and
   * setting obs does not refresh the item views.
   */
  public abstract void setItem(@Nullable Pedido item);

  @Nullable
  public Pedido getItem() {
    return mItem;
  }

  public abstract void setObs(@Nullable String obs);

  @Nullable
  public String getObs() {
    return mObs;
  }

  @NonNull
  public static PedidoConfirmadoItemRvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PedidoConfirmadoItemRvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return (PedidoConfirmadoItemRvBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, br.com.calvovio.comanda1.R.layout.pedido_confirmado_item_rv, root, attachToRoot, component);
  }

  @NonNull
  public static PedidoConfirmadoItemRvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the row gets no layout params from a container.
   */
  @NonNull
  public static PedidoConfirmadoItemRvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return (PedidoConfirmadoItemRvBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, br.com.calvovio.comanda1.R.layout.pedido_confirmado_item_rv, null, false, component);
  }

  /**
   * Wraps an already inflated row view instead of inflating a new one.
   */
  public static PedidoConfirmadoItemRvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static PedidoConfirmadoItemRvBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (PedidoConfirmadoItemRvBinding)bind(component, view, br.com.calvovio.comanda1.R.layout.pedido_confirmado_item_rv);
  }
}
