// Stand-in for the data-binding runtime library (android.databinding.ViewDataBinding of
// com.android.databinding:library, not served here), written from this app's callers: the
// generated classes in br.com.calvovio.comanda1.databinding.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the generated bindings. A set* call marks dirty bits and calls requestRebind, which
 * runs executePendingBindings later on the main thread (as the real runtime does on the next
 * frame); callers that need the views updated at once call executePendingBindings themselves.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private final DataBindingComponent mBindingComponent;
    private final View mRoot;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /** localFieldCount counts observable fields; none of this app's layouts has any. */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Applies pending changes to the views now. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings())
            return;
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules one executePendingBindings on the main looper (once until it has run). */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind)
                return;
            mPendingRebind = true;
        }
        new Handler(Looper.getMainLooper()).post(mRebindRunnable);
    }

    /**
     * The real runtime tags the root with R.id.dataBinding for DataBindingUtil.getBinding. This
     * app never looks a binding up from its view and has no such id, so the binding is kept only
     * by its owner; the root's plain tag stays as the generated constructor left it (null).
     */
    protected void setRootTag(View view) {
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    /**
     * Finds the views of a binding layout: the root's "layout/<name>_N" tag and "binding_N" tags
     * give slot N, and a view whose id is a key of viewsWithIds gets the mapped slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            if (isRoot && s.startsWith("layout/"))
                index = parseIndex(s, s.lastIndexOf('_') + 1);
            else if (s.startsWith("binding_"))
                index = parseIndex(s, "binding_".length());
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID)
            index = viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && index < bindings.length && bindings[index] == null)
            bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
        }
    }

    private static int parseIndex(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Included binding layouts; none of this app's layouts has any, so it holds nothing. */
    public static class IncludedLayouts {
    }
}
