// Host launcher for running the app under Robolectric, not app code: the interactive session.
// Launches the manifest's launcher activity, keeps the activity stack as a phone would, reads one
// command per stdin line, lets the main looper run until the app is idle, and prints the screen.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Session {
    static final String HELP = "commands: tap <id|text>[#n] | long <id|text> | type [<id>] <text> | key <0-9|ENTER|DEL|BACK>"
            + " | back | menu [<id|title>] | button <text|ok|cancel|positive|negative|neutral> | pick <text>"
            + " | wait <seconds> | show | quit";
    static final long QUIET_MS = 600, CAP_MS = 20_000;

    static final class Entry {
        final ActivityController<? extends Activity> c; final Intent intent; final int requestCode;
        Entry(ActivityController<? extends Activity> c, Intent intent, int requestCode) { this.c = c; this.intent = intent; this.requestCode = requestCode; }
        Activity a() { return c.get(); }
    }

    final List<Entry> stack = new ArrayList<>();
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    int toastsSeen = 0;

    static long realMs() { return Clock.systemUTC().millis(); }

    @Test
    public void session() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("launcher.androidId", "robolectric-phone-0001"));
        // -Dlauncher.terminal=true: a tablet whose "terminal" setting was ticked on an earlier run
        if (Boolean.getBoolean("launcher.terminal")) {
            RuntimeEnvironment.setQualifiers("xlarge-land");
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("terminal", true).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "br.com.calvovio.comanda1.LoginActivity");
        launch(launch, -1);
        settle(CAP_MS);
        print();

        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                String msg = act(line);
                if (msg != null) System.out.println(msg);
            } catch (Throwable t) {
                crash("during '" + line + "'", t);
            }
            settle(CAP_MS);
            print();
        }
        System.out.println(stack.isEmpty() ? "(the app closed: no activity left)" : "(session ended)");
    }

    // ---------------------------------------------------------------- commands

    String act(String line) {
        String[] p = line.split("\\s+", 2);
        String cmd = p[0].toLowerCase(), arg = p.length > 1 ? p[1].trim() : "";
        Activity a = top();
        switch (cmd) {
            case "": case "show": return null;
            case "tap": case "long": {
                if (cmd.equals("tap") && selectTab(a, arg)) return null;
                View v = Screen.find(roots(), arg);
                if (v == null) return "no visible view matches '" + arg + "'";
                return Screen.click(v, cmd.equals("long"));
            }
            case "type": {
                String[] q = arg.split("\\s+", 2);
                View v = q.length > 1 ? Screen.find(roots(), q[0]) : null;
                String text = q.length > 1 ? q[1] : "";
                if (!(v instanceof EditText) || !q[0].equalsIgnoreCase(Screen.idName(v))) { v = focusedEditText(); text = arg; }
                if (v == null) return "no EditText here";
                ((EditText) v).setText(text);
                ((EditText) v).setSelection(text.length());
                return null;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) return "unknown key '" + arg + "'";
                Dialog d = topDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent e = new KeyEvent(action, code);
                    if (d != null) d.dispatchKeyEvent(e); else a.dispatchKeyEvent(e);
                }
                return null;
            }
            case "back":
                if (topDialog() != null) topDialog().onBackPressed(); else a.onBackPressed();
                return null;
            case "menu": return menu(a, arg);
            case "button": {
                Dialog d = topDialog();
                if (d == null) return "no dialog is showing";
                List<View> r = new ArrayList<>();
                r.add(d.getWindow().getDecorView());
                View v = Screen.find(r, arg);
                String k = arg.toLowerCase();
                if (!(v instanceof TextView)) v = Screen.find(r, k.equals("ok") ? "positive" : k.equals("cancel") ? "negative" : k);
                if (v == null) return "the dialog has no button '" + arg + "'";
                return Screen.click(v, false);
            }
            case "pick": return pick(arg);
            case "wait": {
                long end = realMs() + (long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000);
                long last = realMs();
                while (realMs() < end && !stack.isEmpty()) last = step(last);
                return null;
            }
            default: return HELP;
        }
    }

    boolean selectTab(Activity a, String text) {
        ActionBar bar = a.getActionBar();
        if (bar == null || bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) return false;
        for (int i = 0; i < bar.getTabCount(); i++) {
            CharSequence t = bar.getTabAt(i).getText();
            if (t != null && t.toString().equalsIgnoreCase(text)) { bar.getTabAt(i).select(); return true; }
        }
        return false;
    }

    EditText focusedEditText() {
        List<View> all = new ArrayList<>();
        for (View r : roots()) Screen.all(r, all);
        EditText first = null;
        for (View v : all) if (v instanceof EditText) {
            if (v.isFocused()) return (EditText) v;
            if (first == null) first = (EditText) v;
        }
        return first;
    }

    Menu optionsMenu(Activity a) {
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null) {
            m = new RoboMenu(a);
            a.onCreateOptionsMenu(m);
            a.onPrepareOptionsMenu(m);
        }
        return m;
    }

    String menu(Activity a, String arg) {
        Menu m = optionsMenu(a);
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            String id = it.getItemId() > 0 ? a.getResources().getResourceEntryName(it.getItemId()) : "";
            String title = it.getTitle() == null ? "" : it.getTitle().toString();
            if (it.isVisible() && (id.equalsIgnoreCase(arg) || title.equalsIgnoreCase(arg))) {
                if (!it.isEnabled()) return "menu item is disabled";
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                return null;
            }
        }
        if (arg.equals("home") || arg.equals("up")) { shadowOf(a).clickMenuItem(android.R.id.home); return null; }
        return arg.isEmpty() ? null : "no visible menu item '" + arg + "'";
    }

    String pick(String arg) {
        Dialog d = topDialog();
        if (d == null) return "no dialog is showing";
        List<View> views = new ArrayList<>();
        Screen.all(d.getWindow().getDecorView(), views);
        for (View v : views) {
            if (!(v instanceof AdapterView)) continue;
            AdapterView<?> av = (AdapterView<?>) v;
            for (boolean exact : new boolean[] {true, false}) {
                for (int pos = 0; pos < av.getAdapter().getCount(); pos++) {
                    View cell = null;
                    for (View c : Screen.children(av)) if (av.getPositionForView(c) == pos) cell = c;
                    String t = cell != null ? Screen.cellText(cell) : String.valueOf(av.getAdapter().getItem(pos));
                    if (exact ? t.equalsIgnoreCase(arg) : t.toLowerCase().contains(arg.toLowerCase())) {
                        av.performItemClick(cell, pos, av.getAdapter().getItemId(pos));
                        return null;
                    }
                }
            }
        }
        return "the dialog has no list item '" + arg + "'";
    }

    // ---------------------------------------------------------------- activity stack

    Activity top() { return stack.get(stack.size() - 1).a(); }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        Context app = RuntimeEnvironment.getApplication();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(the app opened an outside activity, not available here: " + intent + ")");
            if (requestCode >= 0 && !stack.isEmpty()) shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName(), true, getClass().getClassLoader());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).a().getClass() != cls) continue;
                    while (stack.size() > i + 1) { stack.get(stack.size() - 1).a().finish(); popFinished(); }
                    stack.get(i).c.newIntent(intent);
                    return;
                }
            }
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) below.c.pause();
            try {
                stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
            } catch (Throwable t) {
                if (below != null) below.c.resume();
                throw t;
            }
            if (below != null) below.c.stop();
        } catch (Throwable t) {
            crash("starting " + cn.getShortClassName(), t);
        }
    }

    /** Starts what the app asked to start, and takes finished activities off the stack. */
    void syncStack() {
        if (stack.isEmpty()) return;
        ShadowActivity sa = shadowOf(top());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) started.add(0, r);
        while (sa.getNextStartedActivity() != null) { /* same starts, other list */ }
        for (ShadowActivity.IntentForResult r : started) launch(r.intent, r.requestCode);
        popFinished();
    }

    void popFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.a().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            try {
                if (wasTop) e.c.pause();
                if (wasTop && !stack.isEmpty()) {
                    Entry below = stack.get(stack.size() - 1);
                    below.c.restart();
                    if (e.requestCode >= 0) {
                        ShadowActivity se = shadowOf(e.a());
                        shadowOf(below.a()).receiveResult(e.intent, se.getResultCode(), se.getResultIntent());
                    }
                    below.c.resume().topActivityResumed(true);
                }
                e.c.stop().destroy();
            } catch (Throwable t) {
                crash("finishing " + e.a().getClass().getSimpleName(), t);
            }
            i = stack.size(); // the resumed activity may finish itself too: look again
        }
    }

    // ---------------------------------------------------------------- looper

    /** Runs what is due now, then lets the virtual clock follow real time. */
    long step(long last) {
        try {
            looper.idle();
            sleep(40);
            long now = realMs();
            looper.idleFor(Duration.ofMillis(Math.max(1, now - last)));
            draw();
            syncStack();
            return now;
        } catch (Throwable t) {
            crash("on the main thread", t);
            return realMs();
        }
    }

    /** Draws the top screen as a display does each frame, so scrolls in progress (a ViewPager's page change) go on. */
    void draw() {
        if (stack.isEmpty()) return;
        View d = top().getWindow().getDecorView();
        if (d.getWidth() > 0 && d.getHeight() > 0)
            d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Lets the app work until nothing was posted and the screen has not changed for QUIET_MS. */
    void settle(long capMs) {
        long start = realMs(), last = start, quietSince = start;
        String before = stack.isEmpty() ? "" : snapshot(false);
        while (!stack.isEmpty()) {
            boolean posted = !looper.isIdle();
            last = step(last);
            if (stack.isEmpty()) return;
            String now = snapshot(false);
            if (posted || !now.equals(before)) { quietSince = last; before = now; }
            if (last - quietSince >= QUIET_MS || last - start >= capMs) return;
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    // ---------------------------------------------------------------- output

    List<Dialog> showingDialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !out.contains(d)) out.add(d);
        return out;
    }

    Dialog topDialog() {
        List<Dialog> d = showingDialogs();
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    /** Where commands look: the showing dialogs (topmost first) if any, as they are modal, else the activity. */
    List<View> roots() {
        List<View> r = new ArrayList<>();
        List<Dialog> ds = showingDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) r.add(ds.get(i).getWindow().getDecorView());
        if (r.isEmpty()) r.add(top().getWindow().getDecorView());
        return r;
    }

    String snapshot(boolean withMenu) {
        Activity a = top();
        StringBuilder b = new StringBuilder("== ").append(a.getClass().getSimpleName()).append(" ==");
        if (a.isFinishing()) b.append(" (finishing)");
        b.append('\n');
        CharSequence title = null;
        if (a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null) {
            title = ((AppCompatActivity) a).getSupportActionBar().getTitle();
        } else if (a.getActionBar() != null && a.getActionBar().isShowing()) {
            ActionBar bar = a.getActionBar();
            title = bar.getTitle();
            if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                b.append("tabs:");
                for (int i = 0; i < bar.getTabCount(); i++) {
                    boolean sel = bar.getSelectedTab() == bar.getTabAt(i);
                    b.append(' ').append(sel ? "[" : "").append(bar.getTabAt(i).getText()).append(sel ? "]" : "");
                }
                b.append('\n');
            }
        }
        if (title != null) b.insert(b.indexOf("\n"), "  title: \"" + title + "\"");
        if (withMenu) {
            Menu m = optionsMenu(a);
            StringBuilder mb = new StringBuilder();
            for (int i = 0; i < m.size(); i++) {
                MenuItem it = m.getItem(i);
                if (!it.isVisible()) continue;
                String id = it.getItemId() > 0 ? a.getResources().getResourceEntryName(it.getItemId()) : "?";
                mb.append(mb.length() == 0 ? "menu: " : " | ").append(it.getTitle()).append(" (").append(id).append(')');
            }
            if (mb.length() > 0) b.append(mb).append('\n');
        }
        Screen.render(a.getWindow().getDecorView(), "", b);
        for (Dialog d : showingDialogs()) {
            b.append("-- dialog ").append(d.getClass().getSimpleName()).append(" --\n");
            Screen.render(d.getWindow().getDecorView(), "  ", b);
        }
        b.append("toasts: ").append(ShadowToast.shownToastCount()).append('\n');
        return b.toString();
    }

    void print() {
        if (stack.isEmpty()) return;
        String s;
        try {
            s = snapshot(true);
        } catch (Throwable t) {
            crash("printing the screen", t);
            return;
        }
        s = s.substring(0, s.lastIndexOf("toasts: "));
        int n = ShadowToast.shownToastCount();
        if (n > toastsSeen) s += "toast: \"" + ShadowToast.getTextOfLatestToast() + "\"\n";
        toastsSeen = n;
        System.out.print(s);
        System.out.flush();
    }

    static void crash(String where, Throwable t) {
        System.out.println("!! app exception " + where + " (on a phone the app would stop here):");
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            System.out.println("   " + (c == t ? "" : "caused by: ") + c);
            StackTraceElement[] st = c.getStackTrace();
            for (int i = 0; i < Math.min(st.length, 8); i++) System.out.println("      at " + st[i]);
        }
    }
}
