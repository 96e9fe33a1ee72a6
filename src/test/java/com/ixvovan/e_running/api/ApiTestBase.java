package com.ixvovan.e_running.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.entity.User;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.observers.TestSubscriber;
import stub.server.EbusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Api calls against the server stand-in, started once in the test JVM.
 */
@RunWith(ApiTestBase.Runner.class)
public abstract class ApiTestBase {

    /** Loads the server stand-in outside Robolectric's sandboxes: one server for tests of every graphics mode. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // the class as well: Robolectric tells sandboxes apart by classes, not packages
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stub.server").doNotAcquireClass(EbusServer.class).build();
        }
    }

    /** the seeded account (stubs/ebus-data.json) */
    protected static final String SEED_PHONE = "13800138000";
    protected static final String SEED_PASSWORD = "123456";
    private static int phones;

    protected static EbusServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = EbusServer.start();
    }

    /** The call's one reply, delivered on the main looper, which is idled while the call runs. */
    protected static <T> T await(Observable<T> call) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        call.subscribe(subscriber);
        idleUntil(() -> !subscriber.getOnNextEvents().isEmpty() || !subscriber.getOnErrorEvents().isEmpty());
        subscriber.assertNoErrors();
        subscriber.assertValueCount(1);
        return subscriber.getOnNextEvents().get(0);
    }

    /**
     * From here to the test's end, server calls and the work screens put on Schedulers.io() run in
     * place: a screen's call has answered when the action that made it returns.
     */
    protected static void runCallsInPlace() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();
    }

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    /** Idles the main looper, waiting for work posted to it (replies, background tasks), until done. */
    protected static void idleUntil(BooleanSupplier done) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        looper.idle();
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            looper.poll(1000);
            looper.idle();
        }
        assertTrue("still waiting", done.getAsBoolean());
    }

    /** The device's fix: Android's last known GPS location, which the AMap location stand-in reports. */
    protected static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A phone with no account yet (the server outlives each sandbox's counter). */
    protected static String newPhone() {
        String phone;
        do {
            phone = String.format("139%08d", ++phones);
        } while (server.account(phone) != null);
        return phone;
    }

    /** A new account made by code login; its token and user go into the session. */
    protected static User signUp() {
        return keep(await(CodeLoginApi.login(newPhone(), "device")));
    }

    protected static User logIn(String phone, String password) {
        return keep(await(LoginApi.login(phone, password, "device")));
    }

    private static User keep(Base<Login> reply) {
        assertTrue(reply.getMessage(), ResponseChecker.isSuccess(reply));
        UserSession.saveAuthorizationId(reply.getData().getAuthorizationId());
        UserSession.saveUser(reply.getData().getUser());
        return reply.getData().getUser();
    }
}
