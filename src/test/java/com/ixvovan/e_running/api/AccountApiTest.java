package com.ixvovan.e_running.api;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.Login;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountApiTest extends ApiTestBase {

    @Test
    public void codeLoginMakesTheAccountThenPasswordLoginGivesAToken() {
        String phone = newPhone();
        assertEquals("0", await(CheckUserApi.checkUserExist(phone)).getData().getResult());
        Base<Login> codeLogin = await(CodeLoginApi.login(phone, "device"));
        assertEquals(phone, codeLogin.getData().getUser().getPhone());
        assertEquals("1", await(CheckUserApi.checkUserExist(phone)).getData().getResult());

        UserSession.saveAuthorizationId(codeLogin.getData().getAuthorizationId());
        assertTrue(ResponseChecker.isSuccess(await(PasswordApi.setPassword(phone, "secret1"))));

        Base<Login> login = await(LoginApi.login(phone, "secret1", "device"));
        assertTrue(ResponseChecker.isSuccess(login));
        String token = login.getData().getAuthorizationId();
        assertNotEquals(codeLogin.getData().getAuthorizationId(), token);
        UserSession.saveAuthorizationId(token);
        assertEquals(phone, await(UserApi.getUser()).getData().getPhone());

        await(LogoutApi.logout());
        assertEquals(401, await(UserApi.getUser()).getCode());
    }

    @Test
    public void wrongPasswordUnknownPhoneAndMissingTokenFail() {
        Base<Login> wrong = await(LoginApi.login(SEED_PHONE, "not-" + SEED_PASSWORD, "device"));
        assertFalse(ResponseChecker.isSuccess(wrong));
        assertEquals("密码错误", wrong.getMessage());

        Base<Login> unknown = await(LoginApi.login("13700000000", SEED_PASSWORD, "device"));
        assertFalse(ResponseChecker.isSuccess(unknown));
        assertEquals("该手机号未注册", unknown.getMessage());

        UserSession.clear();
        assertEquals(401, await(UserApi.getUser()).getCode());
        assertEquals(401, await(PushApi.registerPush("push-id")).getCode());
        assertEquals(401, await(PasswordApi.setPassword(SEED_PHONE, "hijack")).getCode());
    }
}
