/*
 * Stand-in for the device the app runs on, under Robolectric: it does the device's part and no more.
 * It starts the stand-in server (stubs/server) on this machine and points the app's server setting
 * at it, gives the device a Play Store (the billing stand-in answers the billing service intent) and
 * Play services (ShadowPlayServices), runs the services the app starts as Android does, starts the
 * app's activities that the app asks for, delivers their results, and reads the screen. Its shared
 * storage is mounted.
 */
package com.zentetec.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.InAppBillingService;
import com.zentetec.android.zentetec.util.NetworkRequest;
import com.zentetec.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    /** The activities on the screen, the top one last. */
    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Intents the app sent to other apps (browser, mail, store, players), in order. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /** Services the device ran, in order. */
    public final List<Intent> serviceIntents = new ArrayList<>();
    public final String serverUrl;

    /** A device whose Play Store has the billing service, talking to a fresh stand-in server. */
    public Device() throws IOException {
        this(new InAppBillingService.UnpaidBilling(RuntimeEnvironment.getApplication()));
    }

    public Device(android.os.IBinder billing) throws IOException {
        // A fresh device runs the app in a fresh process: no singleton of an earlier test is left.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zentetec.android.zentetec.client.CoachSession.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zentetec.android.zentetec.service.ServiceManager.class, "sInstance", null);
        serverUrl = StubServer.start();
        System.setProperty(NetworkRequest.SERVER_PROPERTY, serverUrl);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
    }

    /** Launches the manifest's launcher activity, as the home screen does, and lets the app settle. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(app, launcher.activityInfo.name));
    }

    /** Starts an activity of the app with this intent and lets the app settle. */
    public Activity start(Intent intent) throws Exception {
        open(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.peekLast().get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!activities.isEmpty()) {
            activities.peekLast().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.addLast(controller);
        if (caller != null) {
            results.put(controller.get(), new Object[]{caller, requestCode, intent});
        }
    }

    private final java.util.Map<Activity, Object[]> results = new java.util.HashMap<>();

    /** Runs what the app asked the device for until nothing is left: looper tasks and timers (250 ms steps), background tasks, services, activities. */
    public void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            busy |= awaitLoads();
            busy |= awaitTasks();
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; busy = true) {
                runService(service);
            }
            if (top() != null) {
                for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                    requestCodes.add(r);
                }
            }
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                startedBy(next);
            }
            busy |= sendIntentSender();
            busy |= finishActivities();
            if (!busy && round > 8) {
                break;
            }
            if (!busy) {
                Thread.sleep(10); // gives work the app handed to other threads time to start
            }
        }
    }

    private final List<ShadowActivity.IntentForResult> requestCodes = new ArrayList<>();
    private ShadowActivity.IntentSenderRequest lastSender;

    /** Starts the activity of a startIntentSenderForResult (e.g. a store's buy screen) for the caller. */
    private boolean sendIntentSender() throws Exception {
        Activity caller = top();
        ShadowActivity.IntentSenderRequest request = caller == null ? null : shadowOf(caller).getLastIntentSenderRequest();
        if (request == null || request == lastSender) {
            return false;
        }
        lastSender = request;
        open(shadowOf(((org.robolectric.fakes.RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent(),
                caller, request.requestCode);
        results.get(top())[2] = null;
        return true;
    }

    /** Waits for the loads the app runs in the background (androidx loaders' own thread pool); true if any ran. */
    private static boolean awaitLoads() throws Exception {
        java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        return await((ThreadPoolExecutor) field.get(null));
    }

    /** Waits for the app's AsyncTasks (their shared thread pool); true if any ran. */
    private static boolean awaitTasks() throws InterruptedException {
        return await((ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean await(ThreadPoolExecutor pool) throws InterruptedException {
        boolean any = false;
        for (long end = System.currentTimeMillis() + 10000;
                pool.getTaskCount() > pool.getCompletedTaskCount() && System.currentTimeMillis() < end; any = true) {
            Thread.sleep(5);
        }
        return any;
    }

    private void startedBy(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (!found.isEmpty() && app.getPackageName().equals(found.get(0).activityInfo.packageName)) {
                component = new ComponentName(app, found.get(0).activityInfo.name);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            outsideIntents.add(intent);
            return;
        }
        int requestCode = -1;
        for (ShadowActivity.IntentForResult r : requestCodes) {
            if (r.intent == intent || r.intent.filterEquals(intent)) {
                requestCode = r.requestCode;
                requestCodes.remove(r);
                break;
            }
        }
        Activity caller = top();
        open(new Intent(intent).setComponent(component), requestCode >= 0 ? caller : null, requestCode);
        if (requestCode >= 0) {
            results.get(top())[2] = intent;
        }
    }

    /** Removes finished activities, hands their result to the one that started them, resumes the new top. */
    private boolean finishActivities() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Activity activity = c.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = c == activities.peekLast();
            activities.remove(c);
            c.pause().stop().destroy();
            Object[] from = results.remove(activity);
            if (from != null && from[2] == null) {
                shadowOf((Activity) from[0]).callOnActivityResult((int) from[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } else if (from != null) {
                shadowOf((Activity) from[0]).receiveResult((Intent) from[2],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !activities.isEmpty()) {
                activities.peekLast().resume();
            }
        }
        return any;
    }

    /** Runs a started service as Android does: create, start command, and for an IntentService its work. */
    @SuppressWarnings("unchecked")
    public void runService(Intent intent) throws Exception {
        serviceIntents.add(intent);
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        if (controller.get() instanceof IntentService) {
            long end = System.currentTimeMillis() + 30000;
            while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views on the screen: the top activity's window, then each shown dialog's. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        return roots;
    }

    /** The texts on the screen, one a line, and the last toast. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        for (View root : roots()) {
            collect(root, text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    private void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The shown view whose text is this, or whose id has this name. */
    public View find(String textOrId) {
        int id = app.getResources().getIdentifier(textOrId, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), textOrId, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String text, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a finger would: the first clickable view up from it, or the list row (not clickable itself) it lies in. */
    public void tap(String textOrId) throws Exception {
        View view = find(textOrId);
        if (view == null) {
            throw new IllegalStateException("Nothing on the screen shows \"" + textOrId + "\":\n" + screenText());
        }
        tap(view);
    }

    public void tap(View view) throws Exception {
        // A view that takes taps gets them; otherwise the finger's touch goes to the top-most view
        // that takes taps under the view's middle.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View under = view.isClickable() ? view : under(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        if (under != null && !(under instanceof AdapterView)) {
            under.performClick();
        } else {
            // A list row that takes no taps itself is picked in its list.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    break;
                }
            }
        }
        settle();
    }

    /** The top-most shown view that takes taps at this point of the window. */
    private static View under(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = under(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** Types the text into the shown field with this id name. */
    public void type(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Presses the back button. */
    public void back() throws Exception {
        top().onBackPressed();
        settle();
    }

    /** Draws the screen into a PNG file (needs Robolectric's native graphics). */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : roots()) {
            view.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void shutDown() {
        System.clearProperty(NetworkRequest.SERVER_PROPERTY);
        StubServer.stop();
    }
}
