/*
 * Parcelable record of a logout, holding a forced flag and a timestamp; PushReceiver posts one
 * with forced set to true and the push timestamp when an accountUpdate push arrives.
 */
package com.ixvovan.e_running.event;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoutEvent implements Parcelable {
    private boolean forced;
    private long timestamp;

    public LogoutEvent(boolean forced, long timestamp) {
        this.forced = forced;
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (this.forced ? 1 : 0));
        dest.writeLong(this.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the write order: the flag byte first, then the timestamp.
     */
    protected LogoutEvent(Parcel in) {
        this.forced = in.readByte() != 0;
        this.timestamp = in.readLong();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static final Parcelable.Creator<LogoutEvent> CREATOR = new Parcelable.Creator<LogoutEvent>() {
        @Override
        public LogoutEvent createFromParcel(Parcel source) {
            return new LogoutEvent(source);
        }

        @Override
        public LogoutEvent[] newArray(int size) {
            return new LogoutEvent[size];
        }
    };
}
