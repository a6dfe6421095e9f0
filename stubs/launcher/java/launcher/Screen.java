// Host launcher for running the app under Robolectric, not app code: prints a window's views as text
// and finds the view a command names (resource id entry name, or text).
package launcher;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class Screen {
    private Screen() {}

    /** The id's resource entry name ("android:" for framework ids, dialog buttons positive/negative/neutral), or null. */
    static String idName(View v) {
        if (v.getId() <= 0) return null;
        try {
            String name = v.getResources().getResourceEntryName(v.getId());
            if (!"android".equals(v.getResources().getResourcePackageName(v.getId()))) return name;
            return name.equals("button1") ? "positive" : name.equals("button2") ? "negative" : name.equals("button3") ? "neutral" : "android:" + name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(View v) {
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        return t == null ? "" : t.toString().replace("\r", "").replace("\n", " / ").trim();
    }

    static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView;
    }

    /**
     * Visible children, without the action bar (printed from the ActionBar API) and the pages of a ViewPager
     * beside its current item (nothing draws here, so a smooth scroll never moves: the current item is the truth).
     */
    static List<View> children(View v) {
        List<View> out = new ArrayList<>();
        if (!(v instanceof ViewGroup)) return out;
        ViewGroup g = (ViewGroup) v;
        int scrollX = g instanceof ViewPager ? ((ViewPager) g).getCurrentItem() * (g.getWidth() + ((ViewPager) g).getPageMargin()) : g.getScrollX();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            int left = c.getLeft() - scrollX;
            boolean offScreen = g.getWidth() > 0 && c.getWidth() > 0 && (left >= g.getWidth() || left + c.getWidth() <= 0);
            if (c.getVisibility() == View.VISIBLE && !offScreen && !"android:action_bar_container".equals(idName(c))) out.add(c);
        }
        return out;
    }

    /** Appends the tree as text, one line per view with an id or a text; full = also list items scrolled away. */
    static void render(View v, String indent, StringBuilder out, boolean full) {
        String line = describe(v);
        if (line != null) {
            out.append(indent).append(line).append('\n');
            indent += "  ";
        }
        if (isList(v)) {
            for (int p = 0; p < Math.min(count(v), 60); p++) {
                View cell = cellAt(v, p);
                if (cell != null || full) out.append(indent).append('[').append(p).append("] ").append(itemText(v, p)).append(cell == null ? " (scrolled away)\n" : "\n");
            }
        } else {
            String row = null; // sibling plain buttons (a keypad row, dialog buttons) share one line
            for (View c : children(v)) {
                boolean plainButton = c instanceof Button && !(c instanceof Checkable) && describe(c) != null;
                if (plainButton) row = (row == null ? indent : row + "   ") + describe(c);
                if (plainButton) continue;
                if (row != null) out.append(row).append('\n');
                row = null;
                render(c, indent, out, full);
            }
            if (row != null) out.append(row).append('\n');
        }
    }

    /** "id [Class] [x] "text" hint="..." error="..." n items (disabled)" for a view with an id or a text, else null. */
    static String describe(View v) {
        String id = idName(v), text = text(v);
        if (!(v instanceof EditText || isList(v) || !text.isEmpty() || (id != null && !id.startsWith("android:")))) return null;
        StringBuilder b = new StringBuilder(id == null ? "" : id + " ").append('[').append(v.getClass().getSimpleName()).append(']');
        if (v instanceof Checkable) b.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        if (!text.isEmpty() || v instanceof EditText) b.append(" \"").append(text).append('"');
        if (v instanceof EditText && ((EditText) v).getHint() != null) b.append(" hint=\"").append(((EditText) v).getHint()).append('"');
        if (v instanceof EditText && ((EditText) v).getError() != null) b.append(" error=\"").append(((EditText) v).getError()).append('"');
        if (v instanceof AdapterView) b.append(' ').append(count((AdapterView<?>) v)).append(" items");
        return b.append(v.isEnabled() ? "" : " (disabled)").toString();
    }

    /** Items in a list's adapter (an AdapterView or a RecyclerView). */
    static int count(View list) {
        if (list instanceof RecyclerView) return ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
        AdapterView<?> av = (AdapterView<?>) list;
        return av.getAdapter() == null ? 0 : av.getAdapter().getCount();
    }

    static View cellAt(View list, int pos) {
        for (View c : children(list)) {
            int p = list instanceof RecyclerView ? ((RecyclerView) list).getChildAdapterPosition(c) : ((AdapterView<?>) list).getPositionForView(c);
            if (p == pos) return c;
        }
        return null;
    }

    /** An adapter item's text, from its laid-out cell or from a cell the adapter makes and binds for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String itemText(View list, int pos) {
        if (cellAt(list, pos) != null) return cellText(cellAt(list, pos));
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) list).getAdapter();
            RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) list, a.getItemViewType(pos));
            a.bindViewHolder(h, pos);
            return cellText(h.itemView);
        }
        AdapterView<?> av = (AdapterView<?>) list;
        try {
            return cellText(av.getAdapter().getView(pos, null, av));
        } catch (RuntimeException e) {
            return String.valueOf(av.getAdapter().getItem(pos));
        }
    }

    /** A list cell on one line: "text | [x] text | field="text" | {clickable-id}". */
    static String cellText(View cell) {
        List<String> parts = new ArrayList<>();
        collect(cell, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View v, List<String> parts) {
        String id = idName(v), t = text(v);
        if (v instanceof EditText) parts.add((id == null ? "" : id + "=") + "\"" + t + "\"");
        else if (v instanceof Checkable) parts.add((((Checkable) v).isChecked() ? "[x] " : "[ ] ") + t);
        else if (!t.isEmpty()) parts.add(t);
        else if (id != null && !id.startsWith("android:") && v.hasOnClickListeners()) parts.add("{" + id + "}");
        if (!isList(v)) for (View c : children(v)) collect(c, parts);
    }

    /** Every visible view under the roots in reading order, list cells included. */
    static List<View> all(List<View> roots) {
        List<View> out = new ArrayList<>();
        for (View r : roots) addTree(r, out);
        return out;
    }

    private static void addTree(View v, List<View> out) {
        out.add(v);
        for (View c : children(v)) addTree(c, out);
    }

    /** By id entry name, then exact text (Buttons first), then text containing the key; "key#n" = the n-th match. */
    static View find(List<View> roots, String key) {
        int nth = 1, hash = key.lastIndexOf('#');
        if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(key.substring(hash + 1));
            key = key.substring(0, hash);
        }
        String k = key.toLowerCase();
        List<View> views = all(roots);
        for (int pass = 0; pass < 3; pass++) {
            List<View> hits = new ArrayList<>();
            for (View v : views) {
                String id = idName(v), t = text(v).toLowerCase();
                if (pass == 0 ? id != null && (id.equalsIgnoreCase(key) || id.equalsIgnoreCase("android:" + key))
                        : pass == 1 ? t.equals(k) : !k.isEmpty() && t.contains(k)) hits.add(v);
            }
            hits.sort((a, b) -> Boolean.compare(!(a instanceof Button), !(b instanceof Button)));
            if (hits.size() >= nth) return hits.get(nth - 1);
        }
        return null;
    }

    /** Clicks as a finger would: the view's own listener, an enclosing clickable view, or the list item; null if done. */
    static String click(View v, boolean longClick) {
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            if (!cur.isEnabled()) return "that view is disabled";
            if (!longClick && (cur.hasOnClickListeners() || cur instanceof Checkable && cur.isClickable())) {
                cur.performClick();
                return null;
            }
            if (longClick && cur.isLongClickable() && !(cur instanceof EditText)) {
                cur.performLongClick();
                return null;
            }
            if (cur.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) cur.getParent();
                int pos = av.getPositionForView(cur);
                long id = av.getAdapter().getItemId(pos);
                if (!longClick) av.performItemClick(cur, pos, id);
                else if (av.getOnItemLongClickListener() != null) av.getOnItemLongClickListener().onItemLongClick(av, cur, pos, id);
                else return "that list has no long-click action";
                return null;
            }
        }
        // no click listener on the way up: a finger's press and release (views that only listen to touches)
        long t = android.os.SystemClock.uptimeMillis();
        boolean taken = false;
        for (int action : longClick ? new int[0] : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            taken |= v.dispatchTouchEvent(e);
            e.recycle();
        }
        return taken ? null : "nothing to click there";
    }
}
