/*
 * Draws an image view as a circle. onMeasure forces a square, and onDraw paints an optional border
 * ring. Inside the ring it then paints either a fill colour, when there is no drawable, or the
 * drawable cut to a circle through a BitmapShader. onTouchEvent sets a pressed flag, and onDraw
 * uses it to lay a translucent dark circle on top. The ring width, ring colour and fill colour are
 * read once from styled attributes in the constructor, and the four Paint objects set up there are
 * reused on every draw.
 */
package com.ixvovan.e_running.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvovan.e_running.R;

public class AvatarView extends AppCompatImageView {

    /**
     * Set on DOWN and cleared on UP or CANCEL in onTouchEvent. onDraw reads it to decide whether
     * to paint the darkening overlay after the content.
     */
    private boolean pressed;

    private Paint imagePaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Paint pressedPaint = new Paint();

    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int borderColor;
    private int borderWidth;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray
                = context.obtainStyledAttributes(attrs, R.styleable.AvatarView, defStyleAttr, 0);
        // A width of 0 draws no ring, and the transparent default skips the background fill.
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.AvatarView_av_border, 0);
        borderColor = typedArray.getColor(R.styleable.AvatarView_av_borderColor, Color.BLACK);
        backgroundColor = typedArray.getColor(R.styleable.AvatarView_av_fillColor, Color.TRANSPARENT);
        typedArray.recycle();

        imagePaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        // Black at alpha 50 of 255 darkens whatever lies under the circle by about a fifth, so the
        // avatar stays visible while pressed.
        pressedPaint.setColor(Color.argb(50, 0, 0, 0));
        pressedPaint.setStyle(Paint.Style.FILL);
        pressedPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 按固定的宽或高取正方形，宽高都固定时取较小的一边
        if(widthMode == MeasureSpec.EXACTLY) {
            if(heightMode == MeasureSpec.EXACTLY) {
                // Worked example: exact 120 by 80 becomes exact 80 by 80, so both sides take the
                // smaller value. When the sizes are equal, neither spec changes.
                if(widthSize > heightSize) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                } else if(widthSize < heightSize) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                }
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            }
        } else {
            // When neither side is EXACTLY, both specs pass through unchanged, so the view is only
            // square if the ImageView sizing makes it so.
            if(heightMode == MeasureSpec.EXACTLY) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            }
        }
        // The adjusted specs still go through the ImageView measuring, so scale type and padding
        // handling are unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * cx serves as both the x and the y of the centre, which relies on the square shape from
     * onMeasure. getWidth() / 2 is integer division before the float conversion, so a 101 px wide
     * view gives cx = 50.0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制外围边框
        float cx = getWidth() / 2 * 1.0f;
        if(borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on the path, so pulling the radius in by half the width keeps
            // the whole ring inside the view. Example: cx 50 and border 6 give radius 47, so the
            // stroke covers 44 to 50. The fill, image and overlay circles use cx - borderWidth =
            // 44, so they meet the ring's inner edge.
            float radius = cx - borderWidth / 2;
            canvas.drawCircle(cx, cx, radius, borderPaint);
        }

        // 绘制图片
        Drawable imgDrawable = getDrawable();
        if(imgDrawable == null) {
            // The fill is painted only when no view background is set. A TRANSPARENT colour has
            // the int value 0, so the default also skips it.
            if(getBackground() == null && backgroundColor != 0) {
                backgroundPaint.setColor(backgroundColor);
                canvas.drawCircle(cx, cx, cx - borderWidth, backgroundPaint);
            }
            if(pressed) {
                canvas.drawCircle(cx, cx, cx - borderWidth, pressedPaint);
            }
            // With no drawable, the shader path is never reached.
            return;
        }
        int intrinsicWidth = imgDrawable.getIntrinsicWidth();
        int intrinsicHeight = imgDrawable.getIntrinsicHeight();
        // A drawable with no intrinsic width or height (0, or -1 as a colour reports) draws
        // nothing, not even the pressed overlay.
        if(intrinsicWidth > 0 && intrinsicHeight > 0) {
            Bitmap bitmap;
            // A BitmapDrawable's own bitmap is sampled directly. Any other drawable is rendered on
            // every draw into a new ARGB_8888 bitmap of its intrinsic size.
            if(imgDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgDrawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                imgDrawable.draw(new Canvas(bitmap));
            }
            // CLAMP repeats the edge pixels wherever the circle reaches beyond the bitmap, instead
            // of leaving those areas empty.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);
            Matrix imgMatrix = getImageMatrix();
            // The shader is sampled through padding and the image matrix, so the circle shows the
            // same crop the ImageView scale type would. The matrix applies first, then padding is
            // translated; the circle itself stays in view coordinates.
            if(imgMatrix != null || getPaddingTop() != 0 || getPaddingLeft() != 0) {
                Matrix shaderMatrix = new Matrix();
                if(imgMatrix != null) {
                    shaderMatrix.set(imgMatrix);
                }
                shaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
                shader.setLocalMatrix(shaderMatrix);
                canvas.drawCircle(cx, cx, cx - borderWidth, imagePaint);
            } else {
                canvas.drawCircle(cx, cx, cx - borderWidth, imagePaint);
            }
            // The overlay is drawn after the image so that it darkens it, using the same radius so
            // that the ring is not tinted.
            if(pressed) {
                canvas.drawCircle(cx, cx, cx - borderWidth, pressedPaint);
            }
        } // 否则，无有效图片，不绘制
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The overlay is tracked only for clickable views, and only DOWN, and UP or CANCEL, change
        // it. The view redraws only when the state actually flips.
        if(isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(!pressed) {
                        pressed = true;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(pressed) {
                        pressed = false;
                        invalidate();
                    }
                    break;
            }
        }
        // super still handles every event, so click and long-click behaviour are unaffected by the
        // overlay tracking.
        return super.onTouchEvent(event);
    }
}
