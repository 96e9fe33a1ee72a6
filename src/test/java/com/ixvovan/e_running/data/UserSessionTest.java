package com.ixvovan.e_running.data;

import com.ixvovan.e_running.entity.Account;
import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void keptAcrossARestartAndEmptiedByClear() {
        User user = JsonUtil.fromJson("{\"id\":7,\"phone\":\"13900000007\",\"name\":\"小明\"}", User.class);
        Account account = JsonUtil.fromJson("{\"balance\":3.5}", Account.class);
        final Account[] heard = new Account[1];
        UserSession.Listener listener = new UserSession.Listener() {
            @Override
            public void onAccountChanged(Account changed) {
                heard[0] = changed;
            }
        };
        UserSession.saveAuthorizationId("token-7");
        UserSession.saveUser(user);
        UserSession.save(1234L);
        UserSession.setUnreadMessages(true);
        UserSession.addListener(listener);
        UserSession.setAccount(account);
        UserSession.removeListener(listener);
        assertSame(account, heard[0]);

        restart();
        assertTrue(UserSession.isLoggedIn());
        assertEquals("token-7", UserSession.getToken());
        assertEquals(user, UserSession.getUser());
        assertEquals(7, UserSession.getUserId());
        assertEquals("13900000007", UserSession.getPhone());
        assertEquals(1234L, UserSession.getLastLoginTime());
        assertTrue(UserSession.hasUnreadMessages());
        assertEquals(3.5, UserSession.getAccount().getBalance(), 0);

        UserSession.clear();
        restart();
        assertFalse(UserSession.isLoggedIn());
        assertNull(UserSession.getToken());
        assertNull(UserSession.getUser());
        assertNull(UserSession.getAccount());
        assertEquals(0L, UserSession.getLastLoginTime());
        assertFalse(UserSession.hasUnreadMessages());
    }

    /** Drops the preferences held in memory, as a new process would; they are read again from their file. */
    private static void restart() {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(UserSessionTest.class.getClassLoader(),
                "android.app.ContextImpl"), "sSharedPrefsCache", null);
    }
}
