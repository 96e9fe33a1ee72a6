package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.User;
import com.ixvovan.e_running.http.MyokHttp;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileApiTest extends ApiTestBase {

    @Test
    public void editsAndAvatarComeBackWithTheUser() throws Exception {
        signUp();
        assertTrue(ResponseChecker.isSuccess(await(AvatarApi.modifyName("小红"))));
        assertTrue(ResponseChecker.isSuccess(await(AvatarApi.modifyAge(31))));
        assertTrue(ResponseChecker.isSuccess(await(AvatarApi.modifyGender(2))));

        byte[] image = new byte[3000];
        new Random(7).nextBytes(image);
        File file = File.createTempFile("avatar", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        assertTrue(ResponseChecker.isSuccess(await(AvatarApi.upload(file))));

        User user = await(UserApi.getUser()).getData();
        assertEquals("小红", user.getName());
        assertEquals(31, user.getAge());
        assertEquals(2, user.getGender());
        try (Response served = MyokHttp.getOkhttp().newCall(new Request.Builder().url(user.getAvatar()).build()).execute()) {
            assertArrayEquals(image, served.body().bytes());
        }
    }
}
