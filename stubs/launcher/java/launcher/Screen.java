// Host launcher for running the app under Robolectric, not app code: prints a window's views as text
// and finds the view a command names (resource id entry name, or text).
package launcher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class Screen {
    private Screen() {}

    /** Resource entry name of the view's id, dialog buttons as positive/negative/neutral; null if none. */
    static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            String name = v.getResources().getResourceEntryName(v.getId());
            if ("android".equals(v.getResources().getResourcePackageName(v.getId()))) {
                if (name.equals("button1")) return "positive";
                if (name.equals("button2")) return "negative";
                if (name.equals("button3")) return "neutral";
                return "android:" + name;
            }
            return name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(View v) {
        if (!(v instanceof TextView)) return "";
        CharSequence t = ((TextView) v).getText();
        return t == null ? "" : t.toString().replace("\r", "").replace("\n", " / ").trim();
    }

    private static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView;
    }

    /** A ViewPager's pages beside the current one are laid out off to the side: not on screen. */
    private static boolean offScreen(ViewGroup parent, View child) {
        if (parent.getWidth() <= 0 || child.getWidth() <= 0) return false;
        int left = child.getLeft() - parent.getScrollX();
        return left >= parent.getWidth() || left + child.getWidth() <= 0;
    }

    /** Visible children, skipping the action bar (printed from the ActionBar API) and off-screen pages. */
    static List<View> children(View v) {
        List<View> out = new ArrayList<>();
        if (!(v instanceof ViewGroup)) return out;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            String id = idName(c);
            if (c.getVisibility() != View.VISIBLE || offScreen(g, c)) continue;
            if (id != null && (id.equals("android:action_bar_container") || id.equals("action_bar_container"))) continue;
            out.add(c);
        }
        return out;
    }

    static void render(View v, String indent, StringBuilder out) {
        String line = describe(v);
        String inner = indent;
        if (line != null) {
            out.append(indent).append(line).append('\n');
            inner = indent + "  ";
        }
        if (isList(v)) {
            cells(v, inner, out);
            return;
        }
        for (View c : children(v)) render(c, inner, out);
    }

    /** One line for a view that has an id or a text (EditTexts and lists always), else null. */
    static String describe(View v) {
        String id = idName(v);
        String text = text(v);
        boolean always = v instanceof EditText || isList(v);
        if (!always && text.isEmpty() && (id == null || id.startsWith("android:"))) return null;
        StringBuilder b = new StringBuilder();
        if (id != null) b.append(id).append(' ');
        b.append('[').append(v.getClass().getSimpleName()).append(']');
        if (v instanceof CompoundButton) b.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (!text.isEmpty() || v instanceof EditText) b.append(" \"").append(text).append('"');
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            if (e.getHint() != null && e.getHint().length() > 0) b.append(" hint=\"").append(e.getHint()).append('"');
            if (e.getError() != null) b.append(" error=\"").append(e.getError()).append('"');
        }
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            b.append(' ').append(a == null ? 0 : a.getCount()).append(" items");
        }
        if (!v.isEnabled()) b.append(" (disabled)");
        return b.toString();
    }

    /** One line per cell: "[position] text | text | {clickable-id}". */
    private static void cells(View list, String indent, StringBuilder out) {
        List<View> kids = children(list);
        if (list instanceof AdapterView && kids.isEmpty()) { // not laid out yet: ask the adapter
            AdapterView<?> av = (AdapterView<?>) list;
            Adapter a = av.getAdapter();
            for (int p = 0; a != null && p < Math.min(a.getCount(), 40); p++) {
                try {
                    out.append(indent).append('[').append(p).append("] ").append(cellText(a.getView(p, null, av))).append('\n');
                } catch (RuntimeException e) {
                    out.append(indent).append('[').append(p).append("] ").append(a.getItem(p)).append('\n');
                }
            }
            return;
        }
        for (View c : kids) {
            out.append(indent).append('[').append(position(list, c)).append("] ").append(cellText(c)).append('\n');
        }
    }

    static int position(View list, View cell) {
        if (list instanceof AdapterView) return ((AdapterView<?>) list).getPositionForView(cell);
        return ((RecyclerView) list).getChildAdapterPosition(cell);
    }

    static String cellText(View cell) {
        List<String> parts = new ArrayList<>();
        collect(cell, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View v, List<String> parts) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String t = text(v);
        if (v instanceof EditText) parts.add((id == null ? "" : id + "=") + "\"" + t + "\"");
        else if (v instanceof CompoundButton) parts.add((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t);
        else if (!t.isEmpty()) parts.add(t);
        else if (id != null && !id.startsWith("android:") && v.hasOnClickListeners()) parts.add("{" + id + "}");
        if (v instanceof ViewGroup && !isList(v)) for (View c : children(v)) collect(c, parts);
    }

    /** Every visible view under root, in drawing order, list cells included. */
    static void all(View v, List<View> out) {
        out.add(v);
        for (View c : children(v)) all(c, out);
    }

    /**
     * The view a key names: by id entry name, then exact text (Buttons first), then text containing it.
     * "key#n" picks the n-th match (1-based). Null if nothing matches.
     */
    static View find(List<View> roots, String key) {
        int nth = 1;
        int hash = key.lastIndexOf('#');
        if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(key.substring(hash + 1));
            key = key.substring(0, hash);
        }
        List<View> views = new ArrayList<>();
        for (View r : roots) all(r, views);
        String k = key.toLowerCase();
        for (int pass = 0; pass < 3; pass++) {
            List<View> hits = new ArrayList<>();
            for (View v : views) {
                String id = idName(v);
                String t = text(v).toLowerCase();
                if (pass == 0 && id != null && (id.equalsIgnoreCase(key) || id.equalsIgnoreCase("android:" + key))) hits.add(v);
                if (pass == 1 && t.equals(k)) hits.add(v);
                if (pass == 2 && t.contains(k) && !k.isEmpty()) hits.add(v);
            }
            if (pass > 0) hits.sort((a, b) -> Boolean.compare(!(a instanceof Button), !(b instanceof Button)));
            if (hits.size() >= nth) return hits.get(nth - 1);
        }
        return null;
    }

    /** Clicks the view as a finger would: its own listener, an enclosing clickable view, or the list cell. */
    static String click(View v, boolean longClick) {
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            if (!cur.isEnabled()) return "view is disabled";
            if (!longClick && (cur.hasOnClickListeners() || cur instanceof CompoundButton)) {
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
                else return "no long-click listener on that list";
                return null;
            }
        }
        if (longClick) { v.performLongClick(); return null; }
        // no click listener on the way up: a finger's press and release (views that only listen to touches)
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, 1, 1, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        return null;
    }
}
