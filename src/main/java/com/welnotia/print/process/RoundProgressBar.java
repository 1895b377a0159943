/*
 * Custom view that draws circular progress. It draws a ring outline, then a filled background
 * disc, then optional centre text with a percent sign. Last comes either an arc along the ring
 * (style 0) or a filled pie slice (style 1). Colours, sizes, max, text visibility and style are
 * read from styled attributes, with resource defaults. setProgress rejects negatives, caps the
 * value at max and calls postInvalidate, so it may be called off the UI thread. The getters and
 * setters for max and progress are synchronized. Geometry comes from the view's width alone.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.util.ResourceUtils;

public class RoundProgressBar extends View {
    /**
     * A single Paint is reused throughout onDraw, so each drawing step must set the style, colour,
     * stroke width and text size it needs.
     */
    private Paint paint = new Paint();
    /**
     * 圆环的颜色
     */
    private int ringColor;
    /**
     * 圆环进度的颜色
     */
    private int progressColor;
    /**
     * 中间进度百分比的字符串的颜色
     */
    private int centerTextColor;
    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;
    /**
     * 圆环的宽度
     */
    private float strokeWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否显示中间的进度
     */
    private boolean showText;

    /**
     * 设置中间显示字符串
     */
    private String centerText;

    /**
     * 设置进度的风格，实心或者空心
     */
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        ringColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, ResourceUtils.getColor(R.color.dialog_text_color));
        progressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, ResourceUtils.getColor(R.color.dialog_bottom_btn_text_color));
        centerTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, ResourceUtils.getColor(R.color.white));
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, ResourceUtils.getDimensionPixelOffset(R.dimen.font_28px));
        strokeWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, ResourceUtils.getDimensionPixelOffset(R.dimen.px4));
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
        showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_roundTextIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
        // The TypedArray must be recycled after the last read. All attributes are already copied
        // into fields by then.
        mTypedArray.recycle();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is used for both centre coordinates, so height is ignored. For example, width 200
        // and strokeWidth 4 give centre 100 and radius 98, so the stroke spans 96 to 100.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (centre - strokeWidth/2f); // 圆环的半径
        paint.setColor(ringColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        // The fill uses the same radius as the ring, so it covers the inner half of the ring's
        // stroke.
        paint.setColor(ResourceUtils.getColor(R.color.round_progress_bg));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(centerTextColor);
        paint.setTextSize(textSize);
        // The float division is truncated to an int. For example, progress 37 and max 150 give
        // 24.66, which becomes 24.
        int percent = (int) (((float) progress / (float) max) * 100);
        // The width is always measured on the percent string, even when centerText is drawn
        // instead, so both are positioned by it.
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // Centre text is drawn only for the ring style. The pie style never shows text.
        if (showText && style == 0) {
            if (TextUtils.isEmpty(centerText)) {
                // A single-digit value is shifted left by a quarter of the measured width, and
                // longer values by half the width minus 6 px. For example, "5%" and "50%" get
                // different offsets.
                if (String.valueOf(percent).length() == 1) {
                    canvas.drawText(percent + "", centre - textWidth / 4, centre + textSize / 2 - 4, paint); // 画出进度百分比
                } else {
                    canvas.drawText(percent + "", centre - textWidth / 2 + 6, centre + textSize / 2 - 4, paint); // 画出进度百分比
                }
            } else {
                canvas.drawText(centerText + "", centre - textWidth / 2 + 6, centre + textSize / 2 - 4, paint); // 画出进度百分比
            }
            // The "%" is drawn at a fixed resource size, at centre + textWidth/4. Its baseline
            // still uses the textSize field.
            paint.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.font_28px));
            canvas.drawText("%", centre - textWidth / 2 + (textWidth / 4 * 3), centre + textSize / 2 - 4, paint); // 画出进度百分比
        }
        // The stroke width was zeroed for text and must be restored before drawing the arc.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case 0: // 画圆弧 ，画圆环的进度
                // 设置进度是实心还是空心
                paint.setStyle(Paint.Style.STROKE); // 设置空心
                // The arc starts at 270 degrees, the top of the circle. The sweep uses integer
                // arithmetic: progress 25 with max 100 gives 360*25/100 = 90 degrees.
                canvas.drawArc(oval, 270, 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            case 1: // 画圆弧 ，画实心圆形的进度
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Zero progress draws no pie slice at all.
                if (progress != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, true, paint); // 根据进度画圆弧
                break;
            default:
                break;
        }
    }

    /**
     * 设置显示的字符串
     */
    public void setCenterShowString(String text) {
        // The text is stored without a redraw, so it appears on the next draw.
        this.centerText = text;
    }

    public synchronized void setMax(int max) {
        // Negative values throw. The stored progress is not clamped or redrawn when max changes.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，刷新自身。
     * 此方法可以不在UI线程中执行。
     */
    public synchronized void setProgress(int progress) {
        // Negative progress throws. A value above max is capped, so setProgress(130) with max 100
        // stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules a redraw on the UI thread, whichever thread calls this
            // method.
            postInvalidate();
        }

    }
}
