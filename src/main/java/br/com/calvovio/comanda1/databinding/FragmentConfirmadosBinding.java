/*
 * Declares the typed view holder for the fragment_confirmados layout. It has one final field per
 * view with an id, plus the bindable PedidoViewModel that drives the summary TextViews. Every
 * static inflate and bind overload goes through DataBindingUtil with the layout fixed to
 * fragment_confirmados and casts the result to this type. The overloads without a component use
 * DataBindingUtil.getDefaultComponent(). The subclass implements setPedido to store the model and
 * schedule a rebind.
 */
package br.com.calvovio.comanda1.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calvovio.comanda1.R;
import br.com.calvovio.comanda1.adapter.PedidoViewModel;

public abstract class FragmentConfirmadosBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar confirmadosProgress;

  @NonNull
  public final RecyclerView confirmadosRecycler;

  @NonNull
  public final LinearLayout layoutFragmentPedido;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final RelativeLayout rlTopo;

  /**
   * The current model, returned by getPedido. It is written by setPedido in
   * FragmentConfirmadosBindingImpl, which also sets the dirty bit, so assigning the field directly
   * would not update the views.
   */
  @Bindable
  protected PedidoViewModel mPedido;

  @NonNull
  public final FrameLayout rootConfirmados;

  @NonNull
  public final TextView tvCliente;

  @NonNull
  public final TextView tvConsumacao;

  @NonNull
  public final TextView tvEntrada;

  @NonNull
  public final TextView tvMesaComanda;

  @NonNull
  public final TextView tvProdutoTotal;

  @NonNull
  public final TextView tvServicoTotal;

  @NonNull
  public final TextView tvTotal;

  /**
   * The views arrive already looked up and cast by the subclass. _localFieldCount is the number of
   * observable fields the base class tracks, and FragmentConfirmadosBindingImpl passes zero.
   */
  protected FragmentConfirmadosBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ProgressBar confirmadosProgress, RecyclerView confirmadosRecycler,
      LinearLayout layoutFragmentPedido, LinearLayout llHeader, RelativeLayout rlTopo,
      FrameLayout rootConfirmados, TextView tvCliente, TextView tvConsumacao, TextView tvEntrada,
      TextView tvMesaComanda, TextView tvProdutoTotal, TextView tvServicoTotal, TextView tvTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmadosProgress = confirmadosProgress;
    this.confirmadosRecycler = confirmadosRecycler;
    this.layoutFragmentPedido = layoutFragmentPedido;
    this.llHeader = llHeader;
    this.rlTopo = rlTopo;
    this.rootConfirmados = rootConfirmados;
    this.tvCliente = tvCliente;
    this.tvConsumacao = tvConsumacao;
    this.tvEntrada = tvEntrada;
    this.tvMesaComanda = tvMesaComanda;
    this.tvProdutoTotal = tvProdutoTotal;
    this.tvServicoTotal = tvServicoTotal;
    this.tvTotal = tvTotal;
  }

  /**
   * Null is accepted; on the next pass every summary TextView then receives null text.
   */
  public abstract void setPedido(@Nullable PedidoViewModel Pedido);

  @Nullable
  public PedidoViewModel getPedido() {
    return mPedido;
  }

  /**
   * attachToRoot decides whether the inflated view is added to root, as with
   * LayoutInflater.inflate; root can still supply layout params when it is false.
   */
  @NonNull
  public static FragmentConfirmadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentConfirmadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return (FragmentConfirmadosBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, br.com.calvovio.comanda1.R.layout.fragment_confirmados, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfirmadosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the root view gets no layout params from a container.
   */
  @NonNull
  public static FragmentConfirmadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return (FragmentConfirmadosBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, br.com.calvovio.comanda1.R.layout.fragment_confirmados, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_confirmados instead of inflating a new one.
   */
  public static FragmentConfirmadosBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentConfirmadosBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    return (FragmentConfirmadosBinding)bind(component, view, br.com.calvovio.comanda1.R.layout.fragment_confirmados);
  }
}
