/*
 * Loads one page of a user's feedback history; userId and page are added to the query, so page 0
 * returns the newest entries.
 */
package com.ixvovan.e_running.api;

import com.ixvovan.e_running.entity.Base;
import com.ixvovan.e_running.entity.FeedbackContents;

import rx.Observable;

/**
 * 意见反馈记录，按页（从 0 开始，新的在前）
 */
public class FeedbackLoader {

    public static Observable<Base<FeedbackContents>> load(int userId, int page) {
        return ServerCall.get("api/feedback?userId=" + userId + "&page=" + page, ServerCall.base(FeedbackContents.class));
    }
}
