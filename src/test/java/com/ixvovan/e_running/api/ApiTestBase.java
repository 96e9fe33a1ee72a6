package com.ixvovan.e_running.api;

import android.os.Looper;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;
import com.ixvovan.e_running.entity.User;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;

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

/**
 * Api calls against the server stand-in, started once in the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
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
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        while (subscriber.getOnNextEvents().isEmpty() && subscriber.getOnErrorEvents().isEmpty()
                && System.currentTimeMillis() < deadline) {
            looper.poll(1000);
            looper.idle();
        }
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

    static String newPhone() {
        return String.format("139%08d", ++phones);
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
