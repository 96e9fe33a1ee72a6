/*
 * Stand-in for HighLight's zhy.com.highlight.HighLight (a guide overlay library, not served): the
 * members the app calls. An overlay laid over the anchor view darkens it with the mask colour,
 * cuts a light shape around each highlighted view and shows the tip layout placed by its
 * position callback. With enableNext() the highlights show one at a time and next() goes on; a
 * click on the overlay reaches the click callback and, unless autoRemove(false), removes it.
 */
package zhy.com.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

public class HighLight {

    /**
     * Where a tip goes, in pixels inside the anchor.
     */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Places a tip. It starts below the highlighted view at its left edge; the callback moves it.
     *
     * @param rightMargin  from the view's right edge to the anchor's
     * @param bottomMargin from the view's bottom edge to the anchor's
     * @param rectF        the view's bounds inside the anchor
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Cuts the light around a view out of the mask.
     */
    public interface LightShape {
        void shape(Canvas canvas, RectF rectF);
    }

    private static class Item {
        View view;
        int tipLayoutId;
        OnPosCallback onPosCallback;
        LightShape lightShape;
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private View anchor;
    private int maskColor = 0xCC000000;
    private boolean autoRemove = true;
    private boolean next;
    private int shown = -1;
    private HighLightInterface.OnClickCallback clickCallback;
    private Overlay overlay;

    public HighLight(Context context) {
        this.context = context;
    }

    /**
     * @param anchor a ViewGroup the overlay is laid over (as its last child)
     */
    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public HighLight addHighLight(View view, int tipLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        Item item = new Item();
        item.view = view;
        item.tipLayoutId = tipLayoutId;
        item.onPosCallback = onPosCallback;
        item.lightShape = lightShape;
        items.add(item);
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        next = true;
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    /**
     * Shows every highlight, or only the first one after enableNext().
     */
    public void show() {
        if (overlay == null) {
            overlay = new Overlay(context);
            ((ViewGroup) anchor).addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shown = next ? 0 : -1;
        overlay.showItems();
    }

    /**
     * The next highlight; after the last one the overlay goes.
     */
    public void next() {
        if (overlay == null) {
            return;
        }
        if (!next || ++shown >= items.size()) {
            remove();
        } else {
            overlay.showItems();
        }
    }

    public void remove() {
        if (overlay != null) {
            ((ViewGroup) anchor).removeView(overlay);
            overlay = null;
        }
    }

    private List<Item> shownItems() {
        return shown < 0 ? items : items.subList(shown, shown + 1);
    }

    private RectF boundsInAnchor(View view) {
        int[] anchorLocation = new int[2];
        int[] location = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        view.getLocationInWindow(location);
        float left = location[0] - anchorLocation[0];
        float top = location[1] - anchorLocation[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private class Overlay extends FrameLayout {

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            // software drawing, so the light shapes can clear the mask
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    if (autoRemove) {
                        remove();
                    }
                }
            });
        }

        void showItems() {
            removeAllViews();
            for (Item item : shownItems()) {
                RectF rect = boundsInAnchor(item.view);
                MarginInfo marginInfo = new MarginInfo();
                marginInfo.leftMargin = rect.left;
                marginInfo.topMargin = rect.bottom;
                item.onPosCallback.getPos(anchor.getWidth() - rect.right, anchor.getHeight() - rect.bottom,
                        rect, marginInfo);
                View tip = LayoutInflater.from(getContext()).inflate(item.tipLayoutId, this, false);
                LayoutParams params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.LEFT);
                params.leftMargin = (int) marginInfo.leftMargin;
                params.topMargin = (int) marginInfo.topMargin;
                params.rightMargin = (int) marginInfo.rightMargin;
                params.bottomMargin = (int) marginInfo.bottomMargin;
                addView(tip, params);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(maskColor);
            for (Item item : shownItems()) {
                item.lightShape.shape(canvas, boundsInAnchor(item.view));
            }
        }
    }
}
