/*
 * Wraps one page of feedback messages; getFeedbackList returns the held list, null until filled.
 */
package com.ixvovan.e_running.entity;

import java.util.ArrayList;

/**
 * 一页反馈，新的在前
 */
public class FeedbackContents {
    private ArrayList<FeedbackContent> feedbackList;

    public ArrayList<FeedbackContent> getFeedbackList() {
        return feedbackList;
    }
}
