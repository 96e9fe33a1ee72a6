/*
 * Draws a horizontally scrollable row of bus stations, with a dot for each station, a segment
 * between neighbouring dots, and each name stacked as a column under its dot. setBusStations
 * builds one StaticLayout per name and records the name height, and onMeasure turns that into the
 * view height, the content width and the scroll bounds. onDraw places the dots from the current
 * scroll offset and records each dot's centre. onTouchEvent turns drags into offset changes and
 * short taps into StationClickListener calls, matched against the centres from the last draw.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.ixvovan.e_running.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class BusLinePassStationsView extends View {

    public interface StationClickListener {
        void onStationClick(int index, BusStationItem busStationItem);
    }

    private Paint linePaint = new Paint();
    private Paint grayLinePaint = new Paint();
    private Paint progressLinePaint = new Paint();

    private TextPaint textPaint = new TextPaint();

    /**
     * Kept index-aligned with busStations and rebuilt whenever the list changes, because onDraw
     * reads entry i for station i.
     */
    private ArrayList<StaticLayout> stationLayouts = new ArrayList<>();
    private ArrayList<BusStationItem> busStations;
    /**
     * -1 means no station is highlighted, and setBusStations resets it to -1. A matching index
     * overrides every other name colour.
     */
    private int highlightIndex = -1;

    private int dotSize; // 站点小圆点直径的像素值
    private int lineWidth; // 连接线宽度的像素值
    /**
     * The height of the layout for the name with the most characters. onMeasure adds it below the
     * dots to get the view height.
     */
    private int stationNameHeight;
    private int stationGap; // 两站点小圆点相隔距离的像素值
    private int labelGap; // 横排站点标注距离小圆点的距离
    @ColorInt
    private int nameColor;
    @ColorInt
    private int selectedColor;

    private int contentWidth;

    /**
     * When true, the next onDraw stores the start x it has just computed into scrollOffset and
     * zeroes scrollDelta, which commits a finished drag or a new list.
     */
    private boolean needsReset = true;

    private StationClickListener clickListener;
    /**
     * The x of each dot centre as last drawn, in station order. Tap hit-testing uses it, so it
     * reflects the position on screen at that moment.
     */
    private ArrayList<Integer> stationCenters = new ArrayList<>();

    /**
     * The x of the first dot centre. 0 is a sentinel that makes onDraw start at the left padding
     * plus the radius; setBusStations and the left-edge clamp both use it.
     */
    private int scrollOffset;
    /**
     * The finger travel since DOWN. It is added to scrollOffset while drawing and only folded into
     * it when needsReset is set.
     */
    private float scrollDelta;
    /**
     * The right-hand limit for scrollOffset, equal to the screen width minus contentWidth. It is
     * negative when the stations are wider than the screen.
     */
    private int maxScroll;
    /**
     * The resting x of the first dot centre, used as the left scroll bound.
     */
    private int firstOffset;

    private boolean touching;
    private float touchDownX;
    private long touchDownTime;
    private int screenWidth;
    private BusStationItem selectedStation; // 当前选中的站点

    public BusLinePassStationsView(Context context) {
        this(context, null);
    }

    public BusLinePassStationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All sizes are fixed dp or sp values converted to pixels; nothing is read from attrs, and
        // the padding is 16 dp on every side.
        int padding = DisplayUtil.dp2px(16.0F);
        setPadding(padding, padding, padding, padding);
        dotSize = DisplayUtil.dp2px(12.0F);
        lineWidth = DisplayUtil.dp2px(1.0F);
        stationGap = DisplayUtil.dp2px(36.0F);
        labelGap = DisplayUtil.dp2px(8.0F);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#01BAD8"));
        grayLinePaint.setStyle(Paint.Style.FILL);
        grayLinePaint.setStrokeWidth(DisplayUtil.dp2px(2.0F));
        grayLinePaint.setColor(Color.parseColor("#E9E9E9"));
        progressLinePaint.setStyle(Paint.Style.FILL);
        progressLinePaint.setStrokeWidth(DisplayUtil.dp2px(2.0F));
        progressLinePaint.setColor(Color.parseColor("#71E992"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.sp2px(12.0F));
        nameColor = Color.parseColor("#2B2B2B");
        selectedColor = Color.parseColor("#01BAD8");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no stations, an AT_MOST height collapses the view to zero. Other modes fall back to
        // View's default measuring.
        if (busStations == null || busStations.size() == 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if(heightMode == MeasureSpec.AT_MOST) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the vertical padding plus one dot, the label gap and the name height. Width
        // simply takes the spec size whatever its mode.
        int measuredHeight = getPaddingTop() + getPaddingBottom()
                + dotSize + labelGap + stationNameHeight;
        firstOffset = getPaddingLeft() + dotSize / 2;
        int size = busStations.size();
        // Example: 3 stations with dot 12, gap 36 and right padding 16 give 36 + 2 * 24 + 16 =
        // 100. This equals the span from the first dot's left edge to the last dot's right edge
        // plus the right padding; the left padding is not included.
        contentWidth = dotSize * size + (size - 1) * (stationGap - dotSize) + getPaddingRight();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // This uses the screen width, not the view width. Example: content 1500 on a 1080 px
        // screen gives -420, so the first dot can be dragged 420 px left of x 0.
        maxScroll = -contentWidth + screenWidth;
        setMeasuredDimension(widthSize, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (busStations == null || busStations.size() == 0) {
            return;
        }
        List<BusStationItem> stations = busStations;
        int size = stations.size();
        int radius = dotSize / 2;
        // A sentinel offset of 0 starts at the padding. Otherwise the in-progress drag is added to
        // the committed offset.
        int dotCenterX = scrollOffset == 0 ? getPaddingLeft() + radius
                : scrollOffset + (int)scrollDelta;
        if (needsReset) {
            needsReset = false;
            scrollOffset = dotCenterX;
            scrollDelta = 0;
        }

        int dotCenterY = getPaddingTop() + radius;
        // Each segment starts just past the right edge of the current dot.
        int lineStartX = dotCenterX + radius + lineWidth / 2;
        int lineStartY = dotCenterY;
        int textLeft = dotCenterX - radius;
        int textTop = dotCenterY + radius + labelGap;
        // While this flag is true, names take selectedColor and the segment after each station
        // uses the progress paint. At the selected station the name is still coloured, its
        // following segment turns gray and the flag clears, so later stations return to the
        // default colour. If the selected station is not in the list, everything stays default.
        boolean selectedStationFound = stations.contains(selectedStation);

        stationCenters.clear();
        for (int i = 0; i < size; i++) {
            int nameColor = this.nameColor;
            BusStationItem busStation = stations.get(i);
            stationCenters.add(dotCenterX);
            canvas.drawCircle(dotCenterX, dotCenterY, radius, linePaint);
            if (i < size - 1) {
                // Example with dot 12, gap 36 and line width 1 (so lineWidth / 2 is 0): a segment
                // from x 106 ends at 130. The next one starts at 142, leaving 12 px for the next
                // dot, and dots are 36 px apart.
                int lineEndX = lineStartX + stationGap - dotSize - lineWidth / 2;
                Paint paint;
                if (selectedStationFound) {
                    nameColor = selectedColor;
                    if (!busStation.equals(selectedStation)) {
                        paint = progressLinePaint;
                    } else {
                        paint = grayLinePaint;
                        selectedStationFound = false;
                    }
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineStartY, paint);
                } else {
                    paint = grayLinePaint;
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineStartY, paint);
                }
                lineStartX = lineEndX + dotSize + lineWidth / 2;
                dotCenterX += stationGap;
            } else {
                if (selectedStationFound
                        && busStation.equals(selectedStation)) {
                    nameColor = selectedColor;
                }
            }
            if (highlightIndex != -1 && highlightIndex == i) {
                nameColor = Color.parseColor("#3E98EB");
            }
            // A StaticLayout draws at the origin, so the canvas is moved to the dot's left edge
            // and then restored. textLeft advances by the same gap as the dots.
            canvas.save();
            canvas.translate(textLeft, textTop);
            StaticLayout staticLayout = stationLayouts.get(i);
            // Every layout was built with the shared textPaint, so the colour must be set right
            // before each one draws.
            staticLayout.getPaint().setColor(nameColor);
            staticLayout.draw(canvas);
            canvas.restore();
            textLeft += stationGap;
        }
    }

    /**
     * A null line or a null station list becomes an empty list. That makes onMeasure collapse the
     * height and onDraw draw nothing.
     */
    public void setBusLine(BusLineItem busLine) {
        if(busLine == null || busLine.getBusStations() == null) {
            setBusStations(new ArrayList<BusStationItem>());
        } else {
            setBusStations((ArrayList<BusStationItem>) busLine.getBusStations());
        }
    }

    public void setBusStations(ArrayList<BusStationItem> busStations) {
        // An equal list keeps the current layouts, scroll position and highlight instead of
        // rebuilding them.
        if(this.busStations == null || !this.busStations.equals(busStations)) {
            this.busStations = busStations;
            stationLayouts.clear();
            int nameLength = 0;
            for (BusStationItem busStation : this.busStations) {
                String stationName = busStation.getBusStationName()
                        .replaceAll("\\(", "\ufe35")
                        .replaceAll("\\)", "\ufe36");
                StaticLayout staticLayout
                        = new StaticLayout(stationName, textPaint, 1, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
                if (stationName.length() > nameLength) {
                    nameLength = stationName.length();
                    stationNameHeight = staticLayout.getHeight(); // 获取最长站点名的高度
                }
                stationLayouts.add(staticLayout);
            }
            // Returns the scroll to the sentinel start, clears the highlight, and requests a new
            // layout so that onMeasure recomputes the height and bounds for the new names.
            scrollOffset = 0;
            highlightIndex = -1;
            needsReset = true;
            requestLayout();
        }
    }

    public void setBusStationNameColor(@ColorInt int color) {
        // This does not invalidate, so the new colour shows on the next redraw.
        nameColor = color;
    }

    public void setOnBusStationClickListener(StationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounds are captured once per event. l is the first dot's resting x and r the most
        // negative allowed offset.
        int l = firstOffset;
        int r = maxScroll;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                // This stops a scrolling parent from taking over the horizontal drag. It is
                // released again on UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = event.getX();
                touchDownTime = System.currentTimeMillis();
                // Consuming DOWN is what lets the later MOVE and UP events arrive here.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float xMove = event.getX();
                // The delta is measured from the DOWN position, not from the previous MOVE,
                // because onDraw adds it to the unchanged committed offset.
                scrollDelta = xMove - touchDownX;
                // Dragging right while resting at the left bound, or left while at or past the
                // right bound, is ignored.
                if (scrollOffset == l && scrollDelta > 0) {
                    scrollDelta = 0;
                    return true;
                }
                if (scrollOffset == r && scrollDelta < 0) {
                    scrollDelta = 0;
                    return true;
                }
                if (scrollOffset < r && scrollDelta < 0) {
                    scrollDelta = 0;
                    return true;
                }
                // If the drag would carry the first dot past its left resting place, the offset
                // returns to the 0 sentinel, which makes onDraw draw at the padding again.
                if (scrollOffset < l && scrollDelta > 0
                    && scrollOffset + scrollDelta > l) {
                    scrollOffset = 0;
                }
                if (scrollOffset > r && scrollDelta < 0
                        && scrollOffset + scrollDelta < r) {
                    scrollOffset = r;
                    scrollDelta = 0;
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                getParent().requestDisallowInterceptTouchEvent(false);
                float xUp = event.getX();
                float delta = xUp - touchDownX;
                // A tap is an UP within 200 ms and less than 50 px from DOWN. The hit zone is one
                // dot diameter either side of a centre, so a centre at 100 with dot 12 accepts 88
                // < x < 112. A tap returns without committing any drag.
                if ((System.currentTimeMillis() - touchDownTime <= 200)
                    && (Math.abs(delta) < 50)) {
                    if (clickListener != null) {
                        for (int i = 0; i < stationCenters.size(); i++) {
                            Integer center = stationCenters.get(i);
                            if ((center - dotSize < xUp) && (center + dotSize > xUp)) {
                                clickListener.onStationClick(i, busStations.get(i));
                            }
                        }
                    }
                    return true;
                }
                // The release repeats the MOVE clamps using the final distance. getPaddingLeft() +
                // dotSize / 2 is the same value as l.
                scrollDelta = delta;
                if (scrollOffset == getPaddingLeft() + dotSize / 2 && scrollDelta > 0) {
                    scrollDelta = 0;
                    return true;
                }
                if (scrollOffset == r && scrollDelta < 0) {
                    scrollDelta = 0;
                    return true;
                }
                if (scrollOffset < r && scrollDelta < 0) {
                    scrollDelta = 0;
                    return true;
                }
                if (scrollOffset < l && scrollDelta > 0
                        && scrollOffset + scrollDelta > l) {
                    scrollOffset = 0;
                }
                if (scrollOffset > r && scrollDelta < 0
                        && scrollOffset + scrollDelta < r) {
                    scrollOffset = r;
                    scrollDelta = 0;
                }
                touching = false;
                // The next onDraw folds offset plus delta into scrollOffset, so the row stays
                // where it was released.
                needsReset = true;
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
