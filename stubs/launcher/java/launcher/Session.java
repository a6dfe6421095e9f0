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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = Session.UpNavigation.class)
public class Session {
    /** The system's part of Up navigation (Activity.navigateUpTo), which Robolectric leaves undone. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        static Intent upIntent;

        /**
         * This shadow only records the intent and returns true. It neither finishes the activity
         * nor starts its parent, unlike Android's Activity.navigateUpTo, which finishes the
         * calling activity. syncStack reads upIntent afterwards and does the finishing and
         * relaunch itself.
         */
        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            upIntent = intent;
            return true;
        }
    }

    static final String HELP = "commands: tap <id|text>[#n] | long <id|text> | type [<id>] <text> | key <0-9|ENTER|DEL|BACK>"
            + " | back | menu [<id|title>] | button <text|ok|cancel|positive|negative|neutral> | pick <text>"
            + " | wait <seconds> | backend <method> <args> (e.g. setProductAvailable 102 false) | show (or an empty line) | quit";
    static final long QUIET_MS = 600, CAP_MS = 20_000;

    /** One activity on the stack, with the intent and request code it was started with. */
    record Entry(ActivityController<? extends Activity> c, Intent intent, int requestCode) { }

    final List<Entry> stack = new ArrayList<>();
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    int toastsSeen;

    @Test
    public void session() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the app's cursor-leak reports belong in logcat, not on this screen (with tracking on they go to the reporter)
        CloseGuard.setEnabled(true);
        CloseGuard.setReporter((message, allocationSite) -> { });
        // ANDROID_ID gets the same fixed value on every run (from launcher.androidId, else a
        // built-in default), unlike a device, where the value is per device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("launcher.androidId", "robolectric-phone-0001"));
        // -Dlauncher.terminal=true: a tablet whose "terminal" setting was ticked on an earlier run
        if (Boolean.getBoolean("launcher.terminal")) {
            RuntimeEnvironment.setQualifiers("xlarge-land");
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("terminal", true).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()); // the MAIN/LAUNCHER activity
        launch(launch != null ? launch : new Intent().setClassName(app, "br.com.calvovio.comanda1.LoginActivity"), -1);
        settle();
        print();
        boolean echo = System.console() == null; // piped: echo each command into the transcript
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = prompt(in, echo)) != null; ) {
            if (line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                String msg = act(line.split("\\s+", 2)[0].toLowerCase(), line.contains(" ") ? line.substring(line.indexOf(' ')).trim() : "");
                if (msg != null) System.out.println(msg);
                if (HELP.equals(msg)) continue; // nothing happened
            } catch (Throwable t) {
                crash("during '" + line + "'", t);
            }
            settle();
            print();
        }
        System.out.println(stack.isEmpty() ? "(the app closed: no activity left)" : "(session ended)");
        System.out.flush();
        System.exit(0); // as the app's own exit does; skips the sandbox teardown
    }

    static String prompt(BufferedReader in, boolean echo) throws Exception {
        if (!echo) System.out.print("> ");
        String line = in.readLine();
        return line == null ? null : line.trim();
    }

    // ---------------------------------------------------------------- commands

    String act(String cmd, String arg) {
        Activity a = top();
        Dialog d = topDialog();
        switch (cmd) {
            case "": case "show":
                return null;
            case "tap": case "long": {
                if (d == null && cmd.equals("tap") && selectTab(a, arg)) return null;
                View v = Screen.find(roots(), arg);
                if (v == null && scrollTo(arg)) v = Screen.find(roots(), arg);
                return v == null ? "no visible view matches '" + arg + "'" : Screen.click(v, cmd.equals("long"));
            }
            case "type": {
                String[] q = arg.split("\\s+", 2);
                View v = q.length > 1 ? Screen.find(roots(), q[0]) : null;
                String text = q.length > 1 ? q[1] : "";
                if (!(v instanceof EditText) || !q[0].equalsIgnoreCase(Screen.idName(v))) { // no id given: the focused/first field
                    text = arg;
                    v = null;
                    for (View e : Screen.all(roots())) if (e instanceof EditText && (v == null || e.isFocused())) v = e;
                }
                if (v == null) return "no EditText here";
                ((EditText) v).setText(text);
                ((EditText) v).setSelection(text.length());
                return null;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) return "unknown key '" + arg + "'";
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    if (d != null) d.dispatchKeyEvent(new KeyEvent(action, code));
                    else a.dispatchKeyEvent(new KeyEvent(action, code));
                }
                return null;
            }
            case "back":
                if (d != null) d.onBackPressed(); else a.onBackPressed();
                return null;
            case "menu":
                return menu(a, arg);
            case "button": {
                if (d == null) return "no dialog is showing";
                String k = arg.toLowerCase();
                View v = Screen.find(roots(), k);
                if (!(v instanceof Button)) v = Screen.find(roots(), k.equals("ok") ? "positive" : k.equals("cancel") ? "negative" : k);
                return v == null ? "the dialog has no button '" + arg + "'" : Screen.click(v, false);
            }
            case "pick": {
                if (d == null) return "no dialog is showing";
                View cell = cell(arg);
                if (cell == null && scrollTo(arg)) cell = cell(arg);
                return cell == null ? "the dialog has no list item '" + arg + "'" : Screen.click(cell, false);
            }
            case "backend":
                return backend(arg);
            case "wait": {
                if (!arg.matches("\\d*(\\.\\d+)?")) return "wait <seconds>";
                long end = now() + (long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000);
                for (long last = now(); now() < end && !stack.isEmpty(); ) last = step(last);
                return null;
            }
            default:
                return HELP;
        }
    }

    boolean selectTab(Activity a, String text) {
        ActionBar bar = a.getActionBar();
        for (int i = 0; bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && i < bar.getTabCount(); i++) {
            if (String.valueOf(bar.getTabAt(i).getText()).equalsIgnoreCase(text)) {
                bar.getTabAt(i).select();
                return true;
            }
        }
        return false;
    }

    /** The menu the framework built (onCreateOptionsMenu + onPrepareOptionsMenu), else one built here. */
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
        if (arg.equals("home") || arg.equals("up")) {
            shadowOf(a).clickMenuItem(android.R.id.home);
            return null;
        }
        Menu m = optionsMenu(a);
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            if (it.isVisible() && (menuId(a, it).equalsIgnoreCase(arg) || String.valueOf(it.getTitle()).equalsIgnoreCase(arg))) {
                if (!it.isEnabled()) return "that menu item is disabled";
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                return null;
            }
        }
        return arg.isEmpty() ? null : "no visible menu item '" + arg + "'";
    }

    static String menuId(Activity a, MenuItem it) {
        return it.getItemId() > 0 ? a.getResources().getResourceEntryName(it.getItemId()) : "";
    }

    /** A list cell (dialog lists, grids, recycler rows) whose text equals, else contains, arg. */
    View cell(String arg) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View v : Screen.all(roots())) {
                String t = v.getParent() instanceof View && Screen.isList((View) v.getParent()) ? Screen.cellText(v).toLowerCase() : null;
                if (t != null && (exact ? t.equals(arg.toLowerCase()) : t.contains(arg.toLowerCase()))) return v;
            }
        }
        return null;
    }

    /** Scrolls a list to the item whose text contains arg, as a finger would, and lays it out. */
    boolean scrollTo(String arg) {
        for (View v : Screen.all(roots())) {
            if (!(v instanceof AbsListView || v instanceof RecyclerView)) continue;
            for (int pos = 0; pos < Screen.count(v); pos++) {
                if (Screen.cellAt(v, pos) == null && Screen.itemText(v, pos).toLowerCase().contains(arg.toLowerCase())) {
                    if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(pos);
                    else ((AbsListView) v).setSelection(pos);
                    looper.idleFor(Duration.ofMillis(100));
                    return true;
                }
            }
        }
        return false;
    }

    /** Calls a public method of the launcher's backend stand-in (it lives outside the sandbox: by reflection). */
    String backend(String arg) {
        Object b = System.getProperties().get("launcher.backend");
        if (b == null) return "the backend stand-in runs outside this launcher";
        String[] w = arg.split("\\s+");
        for (java.lang.reflect.Method m : b.getClass().getMethods()) {
            Class<?>[] t = m.getParameterTypes();
            if (!m.getName().equals(w[0]) || t.length != w.length - 1) continue;
            Object[] v = new Object[t.length];
            for (int i = 0; i < t.length; i++)
                v[i] = t[i] == int.class ? (Object) Integer.valueOf(w[i + 1]) : t[i] == boolean.class ? (Object) Boolean.valueOf(w[i + 1]) : w[i + 1];
            try {
                Object r = m.invoke(b, v);
                return "backend: " + (m.getReturnType() == void.class ? "done" : r);
            } catch (ReflectiveOperationException e) {
                return "backend: " + (e.getCause() != null ? e.getCause() : e);
            }
        }
        return "the backend stand-in has no method '" + arg + "'";
    }

    // ---------------------------------------------------------------- activity stack

    Activity top() {
        return stack.get(stack.size() - 1).c.get();
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, int requestCode) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        ComponentName cn = ri != null && ri.activityInfo != null ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name) : intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && !stack.isEmpty()) { // the system's dialog: the user taps Allow
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            top().onRequestPermissionsResult(requestCode, names, new int[names.length]); // all PERMISSION_GRANTED (0)
            return;
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("(the app opened an activity outside it, not available here: " + intent + ")");
            // Instead of opening the other app, as a device would, a caller that asked for a
            // result gets RESULT_CANCELED with no data at once.
            if (requestCode >= 0 && !stack.isEmpty()) shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName(), true, getClass().getClassLoader());
            if (below != null) below.c.pause();
            stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
            if (below != null) below.c.stop();
        } catch (Throwable t) {
            crash("starting " + cn.getShortClassName(), t);
            if (below != null) below.c.resume();
        }
    }

    /** Starts what the app asked to start, and takes finished activities off the stack. */
    void syncStack() {
        if (stack.isEmpty()) return;
        ShadowActivity sa = shadowOf(top());
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) started.add(r);
        // Robolectric records each start in both the for-result queue and the plain queue. This
        // drains the plain one so the same starts are not taken again on the next call.
        while (sa.getNextStartedActivity() != null) { } // the same starts, in the other list
        Collections.reverse(started); // they come newest first
        for (IntentForResult r : started) launch(r.intent, r.requestCode);
        Intent up = UpNavigation.upIntent, relaunch = null;
        UpNavigation.upIntent = null;
        for (int i = stack.size() - 1; up != null && up.getComponent() != null && i >= 0; i--) {
            if (!stack.get(i).c.get().getClass().getName().equals(up.getComponent().getClassName())) continue;
            // as the system does for a standard-mode parent: finish it and all above it, start it anew
            for (int j = stack.size() - 1; j >= i; j--) stack.get(j).c.get().finish();
            relaunch = up;
            break;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            try {
                if (e.c.get().isResumed()) e.c.pause();
                if (wasTop && below != null && !below.c.get().isFinishing()) { // back to the one below: result, then resume
                    below.c.restart();
                    ShadowActivity se = shadowOf(e.c.get());
                    // The finished activity's result goes to the one below only when it was
                    // started with a request code of zero or more. Code -1 (the first launch and
                    // Up relaunches) delivers nothing.
                    if (e.requestCode >= 0) shadowOf(below.c.get()).receiveResult(e.intent, se.getResultCode(), se.getResultIntent());
                    below.c.resume().topActivityResumed(true);
                }
                e.c.stop().destroy();
            } catch (Throwable t) {
                crash("finishing " + e.c.get().getClass().getSimpleName(), t);
            }
            // The loop ends with i-- in its header, so setting i to stack.size() restarts the scan
            // at the new top. An activity that finishes itself while resuming is then removed in
            // the same call.
            i = stack.size(); // the resumed one may have finished itself too: look again
        }
        if (relaunch != null) launch(relaunch, -1);
    }

    // ---------------------------------------------------------------- main looper

    static long now() {
        // Time comes from the real clock and not Robolectric's paused one. In step, the main
        // looper's virtual clock moves on by the real time that passed, at least 1 ms. For
        // example, last = 1000 and now = 1045 advances it 45 ms, so delayed posts fire about as
        // they would on a phone.
        return Clock.systemUTC().millis(); // real time (the sandbox's clocks are Robolectric's)
    }

    /** Runs what is due, sleeps a little, and moves the virtual clock on by the real time that passed. */
    long step(long last) {
        try {
            looper.idle();
            Thread.sleep(40);
            long now = now();
            looper.idleFor(Duration.ofMillis(Math.max(1, now - last)));
            syncStack();
            return now;
        } catch (Throwable t) {
            crash("on the main thread", t);
            return now();
        }
    }

    /**
     * Lets the app work (its network calls run on real threads and post back to the main looper) until
     * nothing was posted and the screen did not change for QUIET_MS, or CAP_MS passed.
     */
    void settle() {
        long start = now(), last = start, quietSince = start;
        String before = "";
        // The loop stops once the screen text has been unchanged for 600 ms with nothing posted,
        // or after 20 s in all. Slower backend replies then appear only after a later command or a
        // wait.
        while (!stack.isEmpty() && last - quietSince < QUIET_MS && last - start < CAP_MS) {
            boolean posted = !looper.isIdle();
            last = step(last);
            String screen;
            try {
                screen = stack.isEmpty() ? "" : snapshot(false);
            } catch (Throwable t) {
                screen = String.valueOf(t);
            }
            if (posted || !screen.equals(before)) quietSince = last;
            before = screen;
        }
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

    /** Where commands look: the showing dialogs, topmost first (they are modal), else the activity. */
    List<View> roots() {
        List<View> r = new ArrayList<>();
        for (Dialog d : showingDialogs()) r.add(0, d.getWindow().getDecorView());
        if (r.isEmpty()) r.add(top().getWindow().getDecorView());
        return r;
    }

    String snapshot(boolean full) {
        Activity a = top();
        StringBuilder b = new StringBuilder("== ").append(a.getClass().getSimpleName()).append(" ==");
        ActionBar bar = a.getActionBar();
        if (a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null) {
            b.append("  title: \"").append(((AppCompatActivity) a).getSupportActionBar().getTitle()).append('"');
        } else if (bar != null && bar.isShowing()) {
            b.append("  title: \"").append(bar.getTitle()).append('"');
            for (int i = 0; bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && i < bar.getTabCount(); i++) {
                boolean sel = bar.getSelectedTab() == bar.getTabAt(i);
                b.append(i == 0 ? "\ntabs:" : "").append(sel ? " [" : " ").append(bar.getTabAt(i).getText()).append(sel ? "]" : "");
            }
        }
        b.append('\n');
        if (full) {
            Menu m = optionsMenu(a);
            String sep = "menu: ";
            for (int i = 0; i < m.size(); i++) {
                if (!m.getItem(i).isVisible()) continue;
                b.append(sep).append(m.getItem(i).getTitle()).append(" (").append(menuId(a, m.getItem(i))).append(')');
                sep = " | ";
            }
            if (!sep.startsWith("menu")) b.append('\n');
        }
        Screen.render(a.getWindow().getDecorView(), "", b, full);
        for (Dialog d : showingDialogs()) {
            b.append("-- dialog --\n");
            Screen.render(d.getWindow().getDecorView(), "  ", b, full);
        }
        return b.append(full ? "" : "toasts: " + ShadowToast.shownToastCount()).toString();
    }

    void print() {
        if (stack.isEmpty()) return;
        try {
            System.out.print(snapshot(true));
        } catch (Throwable t) {
            crash("printing the screen", t);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        toastsSeen = ShadowToast.shownToastCount();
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
