/*
 * Gson target for the user-info reply; here code is read as a String, and data holds the profile
 * fields directly, with no nested user object.
 */
package com.ixvovan.e_running.bean;

/**
 * 用户信息应答（GET api/account/）
 */
public class UserJson {
    public String code;
    public data data;

    public static class data {
        public int id;
        public String name;
        public String phone;
        public String avatar;
        public int age;
        /** 1 男，其余 女 */
        public int gender;
        public String createTime;
    }
}
