package com.ixvovan.e_running.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseAppcation;

/**
 * The "agree to the user agreement" line under the login steps; the agreement's label shows as
 * a link.
 */
public class AgreementTextUtils {

    public static CharSequence build(String label) {
        Context context = BaseAppcation.getContext();
        SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.agreement_prefix));
        int start = text.length();
        text.append(label);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mainColor)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
