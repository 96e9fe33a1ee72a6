/*
 * A parcelable profile of the logged-in user: id, phone, name, avatar, age, gender, creation time
 * and balance. Name, age and gender have setters so local edits can update the object. The parcel
 * constructor reads the fields in the same order writeToParcel writes them. equals compares every
 * field, while hashCode uses only id and phone.
 */
package com.ixvovan.e_running.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户信息
 */
public class User implements Parcelable {
    private int id;
    private String phone;
    private String name;
    private String avatar;
    private int age;
    private int gender; //0 未设置，1 男，2 女
    private String createTime;
    private double balance;

    /**
     * Must stay in step with writeToParcel: int, three Strings, two ints, a String, then a double;
     * inserting a field in one method and not the other shifts every later value.
     */
    protected User(Parcel in) {
        id = in.readInt();
        phone = in.readString();
        name = in.readString();
        avatar = in.readString();
        age = in.readInt();
        gender = in.readInt();
        createTime = in.readString();
        balance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeString(createTime);
        dest.writeDouble(balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getBalance() {
        return balance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User u = (User) o;
        // Double.compare treats two NaN balances as equal and 0.0 and -0.0 as different;
        // TextUtils.equals counts two null strings as equal.
        return id == u.id && age == u.age && gender == u.gender && Double.compare(balance, u.balance) == 0
                && TextUtils.equals(phone, u.phone) && TextUtils.equals(name, u.name)
                && TextUtils.equals(avatar, u.avatar) && TextUtils.equals(createTime, u.createTime);
    }

    @Override
    public int hashCode() {
        // Uses only id and phone, which every equal pair of users shares, so it agrees with
        // equals; setName, setAge and setGender leave the hash unchanged. Example: id 5 with a
        // null phone gives 5 * 31 + 0 = 155.
        return id * 31 + (phone == null ? 0 : phone.hashCode());
    }
}
