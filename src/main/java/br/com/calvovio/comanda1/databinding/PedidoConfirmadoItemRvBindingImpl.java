/*
 * Binds the confirmed-order row. mapBindings fetches the six views into a six-slot array, and they
 * are passed to the superclass by index. Separate dirty bits track the inputs: 0x1 for item, 0x2
 * for obs and 0x4 for a full refresh. executeBindings snapshots and clears these bits. It updates
 * price, product, quantity and ivViagem only when item or a full refresh is pending, and the
 * observation text and its visibility only when obs or a full refresh is pending.
 */
package br.com.calvovio.comanda1.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import br.com.calvovio.comanda1.BR;
import br.com.calvovio.pdv7.data.Pedido;

public class PedidoConfirmadoItemRvBindingImpl extends PedidoConfirmadoItemRvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // All six views carry binding tags, as the constructor's setTag(null) calls show, so no id
        // lookup table is needed.
        sViewsWithIds = null;
    }

    public PedidoConfirmadoItemRvBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, indexes 0 to 5, one per view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PedidoConfirmadoItemRvBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            );
        this.confirmacaoWrapper.setTag(null);
        this.confirmadoObs.setTag(null);
        this.confirmadoPreco.setTag(null);
        this.confirmadoProduto.setTag(null);
        this.confirmadoQuantidade.setTag(null);
        this.ivViagem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 0x4, which lies inside both the 0x5 and 0x6 masks, so
                // both groups of views are refreshed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Recognises the item and obs ids; any other id returns false. A value of the wrong type
        // makes the cast throw.
        if (BR.item == variableId) {
            setItem((Pedido) variable);
        }
        else if (BR.obs == variableId) {
            setObs((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable Pedido Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 marks item only; the obs views keep their last values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setObs(@Nullable String Obs) {
        this.mObs = Obs;
        synchronized(this) {
            // Bit 0x2 marks obs only.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.obs);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so edits to a Pedido's fields reach the row only through another
        // setItem or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.calvovio.pdv7.data.Pedido item = mItem;
        java.lang.String obs = mObs;
        java.lang.Integer itemViagemVisible = null;
        int itemViagemVisibleUnboxed = 0;
        boolean stringUtilsIsBlankObs = false;
        int obsVisibility = 0;
        java.lang.String itemValor = null;
        java.lang.String itemProduto = null;
        java.lang.String itemQtd = null;

        // 0x5 means the item bit or a full refresh. For example, after setItem alone the flags are
        // 0x1: 0x1 & 0x5 = 1 updates the item views, while 0x1 & 0x6 = 0 leaves obs untouched.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null item every string stays null and itemViagemVisible stays null.
                // safeUnbox turns that null into 0, which equals View.VISIBLE.
                if (item != null) {
                    // read item.valor
                    itemValor = item.getValor();
                    // read item.viagemVisible
                    itemViagemVisible = item.getViagemVisible();
                    // read item.produto
                    itemProduto = item.produto;
                    // read item.qtd
                    itemQtd = item.getQtd();
                }


                // read safe_unbox(item.viagemVisible)
                itemViagemVisibleUnboxed = android.databinding.ViewDataBinding.safeUnbox(itemViagemVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {


                // read StringUtils.isBlank(obs)
                stringUtilsIsBlankObs = org.apache.commons.lang3.StringUtils.isBlank(obs);
            // Bits 0x10 and 0x8 mark the blank and non-blank outcomes in the local copy, following
            // the flag mapping below.
            if((dirtyFlags & 0x6L) != 0) {
                if(stringUtilsIsBlankObs) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read StringUtils.isBlank(obs) ? View.GONE : View.VISIBLE
                obsVisibility = stringUtilsIsBlankObs ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The text is set even when blank; only the visibility hides it.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmadoObs, obs);
            this.confirmadoObs.setVisibility(obsVisibility);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmadoPreco, itemValor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmadoProduto, itemProduto);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.confirmadoQuantidade, itemQtd);
            // The Integer from getViagemVisible is passed directly as a visibility constant.
            this.ivViagem.setVisibility(itemViagemVisibleUnboxed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): obs
        flag 2 (0x4L): null
        flag 3 (0x8L): !StringUtils.isBlank(obs)
        flag 4 (0x10L): StringUtils.isBlank(obs)
    flag mapping end*/
}
