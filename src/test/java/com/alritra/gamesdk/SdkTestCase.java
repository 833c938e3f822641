/*
 * Base class that starts the SDK before each Robolectric test as a game would. startSdk clears the
 * SDK's static state and stored Realm records, starts a fresh PlatformServer, and routes the JVM's
 * HTTP traffic to it through a ProxySelector. It then runs onApplicationCreate and init with a
 * newly built activity. stopServer restores the proxy setting and stops the server. The helpers
 * drive the main looper so tests can wait for asynchronous answers, started activities, dialogs
 * and toasts.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * Starts the SDK as a game does, against a fresh stand-in server, with the SDK's singletons
 * reset: Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * A new server for every test, so users, tokens and recorded calls never carry over between
     * tests.
     */
    protected PlatformServer server;
    protected String serverUrl;
    protected Application app;
    protected Activity game;
    /**
     * The default ProxySelector is JVM-wide, so it is kept here and put back in stopServer.
     */
    private ProxySelector savedProxySelector;

    /** Override to answer true when the test needs the WeChat app installed. */
    protected boolean weChatInstalled() {
        // Read in startSdk before onApplicationCreate, so an override changes what the SDK sees
        // when it starts.
        return false;
    }

    @Before
    public void startSdk() throws Exception {
        // Walks the compiled classes from the root with an empty package prefix; see resetStatics.
        resetStatics(new File("target/classes"), "");
        // Deletes every stored record in the default Realm, so saved logins from an earlier test
        // cannot be picked up.
        for (RealmObject stored : Realm.getDefaultInstance().allObjects(RealmObject.class)) {
            stored.removeFromRealm();
        }
        // These classes lie outside com.alritra, where resetStatics does not reach, so their
        // recorded pay result and last WeChat request are cleared by hand.
        PayTask.setResultStatus(null);
        WXAPIFactory.lastReq = null;

        server = new PlatformServer();
        serverUrl = server.start();
        final InetSocketAddress stand = new InetSocketAddress("localhost", server.getPort());
        savedProxySelector = ProxySelector.getDefault();
        // The hosts the SDK names reach the stand-in server through the proxy setting.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Localhost goes direct, so the server's own URL and deliberately unreachable URLs
                // such as localhost:1 are not redirected.
                if ("localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, stand));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        app = RuntimeEnvironment.getApplication();
        // The package is installed before onApplicationCreate, so any WeChat-installed check made
        // at startup already sees it.
        if (weChatInstalled()) {
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(app.getPackageManager()).installPackage(weChat);
        }
        // onApplicationCreate runs before init; init gets the built activity, app id 6, the client
        // id from the SDK's config, and this test's server URL.
        SDKAPI.getIns().onApplicationCreate(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWrapper config = SDKWrapper.getInstance();
        SDKAPI.getIns().init(game, 6, config.getStringData("alritra_clientId"), serverUrl);
    }

    @After
    public void stopServer() throws IOException {
        // The proxy setting is restored first, so later tests in the same JVM connect normally
        // even if shutdown throws.
        ProxySelector.setDefault(savedProxySelector);
        server.shutdown();
    }

    /** Sets a config string for this test, as the packer would have written it. */
    @SuppressWarnings("unchecked")
    protected static void setConfig(String key, String value) throws Exception {
        // Writes into the map held in DataManager's private field cache, so later reads of that
        // key return the test's value.
        Field cache = DataManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<String, String>) cache.get(DataManager.getInstance())).put(key, value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each pass runs queued main-thread work before testing the condition, then sleeps 10 ms
        // to let background work progress; after ten seconds the test fails, naming what it waited
        // for.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next started activity of the given class and builds it from its intent. */
    protected <T extends Activity> T startedActivity(final Class<T> cls) throws Exception {
        // One-element array because the anonymous Callable cannot assign a local variable.
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains the queue of started activities; intents for other classes are consumed
                // and discarded, so a launch earlier in the queue is skipped rather than returned.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        // Robolectric does not launch activities itself, so the matched intent is used to build
        // the activity and take it through setup.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    protected AlertDialog latestDialog() {
        // Idles the main looper first so a dialog whose show was posted is already recorded; the
        // result is null when no dialog was shown, which waitFor checks rely on.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clears the SDK's singletons and caches: static references and static collections. */
    private static void resetStatics(File dir, String pkg) throws Exception {
        // listFiles gives null for a missing directory, in which case nothing is reset.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // The prefix grows with each directory, so target/classes/com/alritra/x/Y.class
                // becomes class com.alritra.x.Y.
                resetStatics(file, pkg + name + ".");
            } else if (name.endsWith(".class") && pkg.startsWith("com.alritra.")) {
                // Cutting six characters removes ".class"; nested classes keep their $ names,
                // which Class.forName accepts.
                Class<?> cls = Class.forName(pkg + name.substring(0, name.length() - 6), false,
                        SdkTestCase.class.getClassLoader());
                if (cls.isInterface()) {
                    continue;
                }
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Primitive, String and synthetic statics are left alone, so constants of
                    // those types keep their values.
                    if (!Modifier.isStatic(mod) || field.getType().isPrimitive()
                            || field.getType() == String.class || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    try {
                        // Non-final references are set to null, so a singleton is rebuilt the next
                        // time it is fetched; final maps and collections are emptied in place;
                        // other final objects are left unchanged.
                        if (!Modifier.isFinal(mod)) {
                            field.set(null, null);
                        } else if (value instanceof Map) {
                            ((Map<?, ?>) value).clear();
                        } else if (value instanceof Collection) {
                            ((Collection<?>) value).clear();
                        }
                    } catch (UnsupportedOperationException fixedList) {
                        // a constant list, nothing to reset
                    }
                }
            }
        }
    }
}
