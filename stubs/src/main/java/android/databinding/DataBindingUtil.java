// Stand-in for the data-binding runtime library (android.databinding.DataBindingUtil of
// com.android.databinding:library, not served here), written from this app's callers
// (ConfirmadosFragment, PedidosConfirmadosAdapter and the generated *Binding classes).
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    /** The app-level mapper the data-binding compiler generates (src/main/java). */
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    /** Inflates a binding layout and returns its binding (null if layoutId is not one). */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren)
            return bind(bindingComponent, view, layoutId);
        // Attached: the layout's root(s) are the children the inflation added to parent.
        int added = parent.getChildCount() - startChildren;
        if (added == 1)
            return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
        View[] roots = new View[added];
        for (int i = 0; i < added; i++)
            roots[i] = parent.getChildAt(startChildren + i);
        @SuppressWarnings("unchecked")
        T binding = (T) sMapper.getDataBinder(bindingComponent, roots, layoutId);
        return binding;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
