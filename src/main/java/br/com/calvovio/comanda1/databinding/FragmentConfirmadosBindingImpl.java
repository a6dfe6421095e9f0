/*
 * Binds fragment_confirmados by copying the seven strings of a PedidoViewModel into the summary
 * TextViews. The constructor maps the layout's 13 views into an array, passes them to the
 * superclass by index, and calls invalidateAll so that a first pass runs. setPedido and
 * invalidateAll set bits in mDirtyFlags under the object's lock and request a rebind.
 * executeBindings later takes and clears those bits, reads each getter of the model once, and
 * writes all seven TextViews when either bit was set.
 */
package br.com.calvovio.comanda1.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import br.com.calvovio.comanda1.BR;
import br.com.calvovio.comanda1.R;
import br.com.calvovio.comanda1.adapter.PedidoViewModel;

public class FragmentConfirmadosBindingImpl extends FragmentConfirmadosBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expression are mapped to their slots in the bindings
        // array. Slots 0 to 7 hold the root and the seven bound TextViews, which mapBindings finds
        // by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.confirmados_progress, 8);
        sViewsWithIds.put(R.id.layout_fragment_pedido, 9);
        sViewsWithIds.put(R.id.rlTopo, 10);
        sViewsWithIds.put(R.id.llHeader, 11);
        sViewsWithIds.put(R.id.confirmados_recycler, 12);
    }

    public FragmentConfirmadosBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array size, covering slots 0 to 12, the highest index read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentConfirmadosBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[8]
            , (android.support.v7.widget.RecyclerView) bindings[12]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            );
        // Clears the tags that mapBindings used to find the bound views; setRootTag then marks the
        // root so the binding can be found from that view.
        this.rootConfirmados.setTag(null);
        this.tvCliente.setTag(null);
        this.tvConsumacao.setTag(null);
        this.tvEntrada.setTag(null);
        this.tvMesaComanda.setTag(null);
        this.tvProdutoTotal.setTag(null);
        this.tvServicoTotal.setTag(null);
        this.tvTotal.setTag(null);
        setRootTag(root);
        // The first refresh sets bit 0x2, so executeBindings fills every TextView even before any
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: any pending bits are replaced by 0x2, which
                // alone passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the pedido id is recognised; any other id returns false and the value is ignored. A
        // value that is not a PedidoViewModel makes the cast throw.
        if (BR.pedido == variableId) {
            setPedido((PedidoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPedido(@Nullable PedidoViewModel Pedido) {
        this.mPedido = Pedido;
        synchronized(this) {
            // Bit 0x1 records the new model. It is set under the same lock that executeBindings
            // takes to read and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pedido);
        // requestRebind defers the work, so several setter calls in a row collapse into one
        // executeBindings pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so edits inside a PedidoViewModel never trigger a rebind on their
        // own.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and resets the flags under the lock, so a setter running during this pass sets
        // fresh bits and schedules another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String pedidoServico = null;
        java.lang.String pedidoEntrada = null;
        java.lang.String pedidoTotalProdutos = null;
        java.lang.String pedidoConsumacaoMinima = null;
        java.lang.String pedidoTotal = null;
        java.lang.String pedidoCliente = null;
        java.lang.String pedidoMesaComanda = null;
        br.com.calvovio.comanda1.adapter.PedidoViewModel pedido = mPedido;

        // 0x3 covers both the model bit and the invalidate bit. For example, after setPedido alone
        // the flags are 0x1, and 0x1 & 0x3 = 1, so all getters are read. With a null model every
        // string stays null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (pedido != null) {
                    // read pedido.servico
                    pedidoServico = pedido.getServico();
                    // read pedido.total
                    pedidoTotal = pedido.getTotal();
                    // read pedido.entrada
                    pedidoEntrada = pedido.getEntrada();
                    // read pedido.mesaComanda
                    pedidoMesaComanda = pedido.getMesaComanda();
                    // read pedido.cliente
                    pedidoCliente = pedido.getCliente();
                    // read pedido.consumacaoMinima
                    pedidoConsumacaoMinima = pedido.getConsumacaoMinima();
                    // read pedido.totalProdutos
                    pedidoTotalProdutos = pedido.getTotalProdutos();
                }
        }
        // Uses the same mask as the read block, so the TextViews are written only in a pass that
        // read the getters.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvCliente, pedidoCliente);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvConsumacao, pedidoConsumacaoMinima);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvEntrada, pedidoEntrada);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvMesaComanda, pedidoMesaComanda);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvProdutoTotal, pedidoTotalProdutos);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvServicoTotal, pedidoServico);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTotal, pedidoTotal);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pedido
        flag 1 (0x2L): null
    flag mapping end*/
}
