/*
 * Gson target for the login reply: data holds authorizationId and a nested user object, whose
 * fields are filled by name, with times kept as text.
 */
package com.ixvovan.e_running.bean;

/**
 * 登录应答（api/account?login）
 */
public class UserInfoJson {
    public data data;

    public static class data {
        public String authorizationId;
        public user user;

        public static class user {
            public int id;
            public String phone;
            public String name;
            public int age;
            public int gender;
            public String createTime;
            public String avatar;
        }
    }
}
