package com.ixvovan.e_running.api;

import com.ixvovan.e_running.data.UserSession;
import com.ixvovan.e_running.entity.Ad;
import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeApiTest extends ApiTestBase {

    @Test
    public void adsFollowTheUsersClicks() {
        signUp();
        Ad first = await(AdApi.getAd()).getData();
        assertTrue(first.getImgurl(), first.getImgurl().startsWith("http://dev.server.example:8000/ebusApp/img/"));
        assertTrue(ResponseChecker.isOk(await(AdClickApi.clickAd(first.getAdid()))));
        assertEquals("topUp", await(PromoApi.getPromoAction()).getData().getAction());

        Ad second = await(AdApi.getAd()).getData();
        assertEquals(2, second.getAdid());
        await(AdClickApi.clickAd(second.getAdid()));
        assertEquals("coupon", await(PromoApi.getPromoAction()).getData().getAction());
        Base<Ad> none = await(AdApi.getAd());
        assertTrue(ResponseChecker.isOk(none));
        assertNull(none.getData());

        assertEquals("share", await(JumpAdApi.getJumpAd()).getData().getAction());
    }

    @Test
    public void redPacketAndPushId() {
        User user = signUp();
        assertEquals(201, await(RedApi.checkQualification(user.getId())).getData().getStcode());
        assertTrue(ResponseChecker.isSuccess(await(PushApi.registerPush("push-" + user.getId()))));
        assertEquals("push-" + user.getId(), server.account(user.getPhone()).pushId);

        logIn(SEED_PHONE, SEED_PASSWORD);
        assertEquals(200, await(RedApi.checkQualification(UserSession.getUserId())).getData().getStcode());
    }
}
