/*
 * Builds one guide page from four arguments packed by newInstance: a title, a text, a background
 * colour and a drawable. onCreateView paints the background, hands the drawable to DisplayUtil and
 * shows each text only when it is not empty. onDestroyView then gives the same image view back to
 * DisplayUtil. Loading and releasing are paired to the view's life, not the fragment's.
 */
package com.ixvovan.e_running.ui.launcher;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.util.DisplayUtil;

/**
 * One page of the guide: a full-page picture, with a title and a text over it when given.
 */
public class GuidePageFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_BACKGROUND_COLOR = "background_color";
    private static final String ARG_IMAGE = "image";

    /**
     * Kept only so that onDestroyView can release what was loaded into it.
     */
    private ImageView imageView;

    /**
     * @param backgroundColor shown around the picture; 0 for none
     */
    public static GuidePageFragment newInstance(CharSequence title, CharSequence text,
                                                @ColorInt int backgroundColor, @DrawableRes int image) {
        GuidePageFragment fragment = new GuidePageFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_TEXT, text);
        // A colour of 0 is fully transparent ARGB, which is how "none" works:
        // setBackgroundColor(0) leaves what is behind the page showing.
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_guide_page, container, false);
        view.setBackgroundColor(args.getInt(ARG_BACKGROUND_COLOR));
        imageView = view.findViewById(R.id.iv_guide_image);
        // Loading goes through DisplayUtil so that releaseImage in onDestroyView can undo it for
        // the same view.
        DisplayUtil.loadImage(imageView, args.getInt(ARG_IMAGE));
        // The title and the text are treated alike; a page with a title but a null text shows only
        // the title.
        showText((TextView) view.findViewById(R.id.tv_guide_title), args.getCharSequence(ARG_TITLE));
        showText((TextView) view.findViewById(R.id.tv_guide_text), args.getCharSequence(ARG_TEXT));
        return view;
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        // GONE, not INVISIBLE, so an empty text takes no room in the layout; both null and ""
        // count as empty.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released after super, when the view is being torn down; a page brought back onto the
        // screen reloads the image in onCreateView.
        DisplayUtil.releaseImage(imageView);
    }
}
