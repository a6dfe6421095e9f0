/*
 * Maps the app's two data-binding layouts to their binding classes. A layout resource id is first
 * turned into a local code through INTERNAL_LAYOUT_ID_LOOKUP, and the root view's tag must then
 * match the expected layout tag before the binding is built. getLayoutId does the reverse lookup
 * from tag to resource id. convertBrIdToString gives the name of a binding variable id, and
 * collectDependencies adds the base-adapters mapper.
 */
package br.com.calvovio.comanda1;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import br.com.calvovio.comanda1.databinding.FragmentConfirmadosBindingImpl;
import br.com.calvovio.comanda1.databinding.PedidoConfirmadoItemRvBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTCONFIRMADOS = 1;

  private static final int LAYOUT_PEDIDOCONFIRMADOITEMRV = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.calvovio.comanda1.R.layout.fragment_confirmados, LAYOUT_FRAGMENTCONFIRMADOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.calvovio.comanda1.R.layout.pedido_confirmado_item_rv, LAYOUT_PEDIDOCONFIRMADOITEMRV);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray returns 0 for unknown ids, so any layout not listed falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCONFIRMADOS: {
          // The tag names both the layout and its variant, so a view inflated from a different
          // layout is rejected.
          if ("layout/fragment_confirmados_0".equals(tag)) {
            return new FragmentConfirmadosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_confirmados is invalid. Received: " + tag);
        }
        case  LAYOUT_PEDIDOCONFIRMADOITEMRV: {
          if ("layout/pedido_confirmado_item_rv_0".equals(tag)) {
            return new PedidoConfirmadoItemRvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pedido_confirmado_item_rv is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // Multi-root layouts: neither listed layout is handled here, so after the tag check every path
    // returns null.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unknown tags map to 0, the same value returned for a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Indexed by binding variable id; id 0 is the "_all" entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "obs");
      sKeys.put(2, "item");
      sKeys.put(3, "pedido");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_confirmados_0", br.com.calvovio.comanda1.R.layout.fragment_confirmados);
      sKeys.put("layout/pedido_confirmado_item_rv_0", br.com.calvovio.comanda1.R.layout.pedido_confirmado_item_rv);
    }
  }
}
