package com.security.supervpn;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the start example, and no more: it runs the backend
 * stand-in behind the JVM's HTTP proxy settings (so the fixed addresses in Links reach it on
 * 127.0.0.1), runs the main looper, starts the activities and services that the app starts,
 * answers bindService with the VPN service's binder and has the user's VPN consent. A JUnit rule:
 * each test gets a fresh one.
 */
public class AppDriver extends ExternalResource {
    public Application app;
    public BackendServer backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Map<Class<?>, Service> services = new HashMap<>();

    @Override
    protected void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        backend = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        OpenVPNService vpnService = (OpenVPNService) service(OpenVPNService.class);
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowApp().setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), vpnService.onBind(bind));
    }

    public ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; answers from Volley come from its own threads.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        return build(type, intent).setup().get();
    }

    /**
     * An activity not created yet, for tests that step through its lifecycle themselves.
     */
    public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller;
    }

    /**
     * Makes the interstitial one whose load never answers by itself (a slow network); returns its
     * listener, to answer late.
     */
    public static AdListener holdAd(InterstitialAd ad) throws Exception {
        Field loading = InterstitialAd.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.setBoolean(ad, true);
        Field listener = InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        return (AdListener) listener.get(ad);
    }

    /**
     * Starts the next activity the app asked for, as Android would.
     */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent intent = shadowApp().getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("the app started no activity");
        }
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app starts an activity of the given class and starts it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T followTo(final Class<T> type) {
        waitFor(type.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowApp().peekNextStartedActivity();
                while (intent != null && (intent.getComponent() == null
                        || !intent.getComponent().getClassName().equals(type.getName()))) {
                    shadowApp().getNextStartedActivity();
                    intent = shadowApp().peekNextStartedActivity();
                }
                return intent != null;
            }
        });
        return (T) follow();
    }

    /**
     * The main screen once its server list has loaded (Connect is enabled).
     */
    public static MainActivity loaded(final MainActivity main) {
        AppDriver.waitFor("the server list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.main_vpn_connect).isEnabled();
            }
        });
        return main;
    }

    /**
     * Opens the main screen through the launcher as a user does (tutorial accepted), or on its
     * own, and waits for its server list.
     */
    public MainActivity openMain(boolean fromLauncher) {
        if (!fromLauncher) {
            return loaded(launch(MainActivity.class, new Intent()));
        }
        launch(LoadingFreeActivity.class, new Intent()).findViewById(R.id.tutorial_button_freeuser).performClick();
        return loaded(followTo(MainActivity.class));
    }

    /**
     * One running instance per service class, as on Android.
     */
    public Service service(Class<? extends Service> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return service;
    }

    /**
     * Delivers every service start the app asked for to that service (Robolectric also lists the
     * VPN service's binds there: those start nothing).
     */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowApp().getNextStartedService()) != null) {
            if (OpenVPNService.START_SERVICE.equals(intent.getAction())) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(type).onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Saves what the activity's window shows as target/screens/NAME.png (tests with NATIVE graphics).
     */
    public static File snap(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Ends the run: closes the screens, stops the backend and clears the VPN state that lives in
     * static fields across tests of one JVM.
     */
    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        backend.stop();
        InAppBilling.store = InAppBilling.UNPAID;
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        VpnStatus.setLocation(null);
        ProfileManager.setConntectedVpnProfileDisconnected(app);
    }
}
