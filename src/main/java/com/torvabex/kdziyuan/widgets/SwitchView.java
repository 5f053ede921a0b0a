/*
 * Draws and animates a toggle switch entirely on a Canvas: a pill-shaped track, an inner fill that
 * shrinks or grows, and a knob that slides and briefly stretches. Geometry is computed per size in
 * onSizeChanged, and onDraw draws nothing until that size is valid. A tap in a resting state moves
 * the view to the intermediate STATE_CLOSING or STATE_OPENING and asks stateListener to finish;
 * the default listener calls setCheckedWithAnimation to reach STATE_OPENED or STATE_CLOSED. Each
 * onDraw lowers toggleProgress and colorProgress by animationStep and redraws until both reach
 * zero, while computeKnobOffset picks the knob's path from state and previousState.
 */
package com.torvabex.kdziyuan.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.torvabex.kdziyuan.R;

public class SwitchView extends View {

    /*-----------------------
     *    Static Members
     * ---------------------*/

    public static final int STATE_CLOSED = 1;
    /**
     * The states are consecutive, running from STATE_CLOSED at 1 to STATE_OPENED at 4.
     * computeKnobOffset switches on their differences (−3 to 3), so renumbering them changes the
     * knob paths.
     */
    public static final int STATE_CLOSING = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_OPENED = 4;

    /*-----------------------
     *     Drawing Tools
     * ---------------------*/

    public final AccelerateInterpolator interpolator = new AccelerateInterpolator(2);
    /**
     * One Paint is shared by every draw call and reset at the end of onDraw, so each frame sets
     * style, color, shader and anti-aliasing afresh.
     */
    public final Paint paint = new Paint();
    public final Path trackPath = new Path();
    public final Path knobPath = new Path();
    /**
     * Shared between onSizeChanged, which sets its top and bottom, and buildKnobPath, which sets
     * only left and right. The knob path is therefore valid only after a valid onSizeChanged.
     */
    public final RectF rectF = new RectF();

    /*-----------------------
     *    Canvas Members
     * ---------------------*/

    public float midX, midY; // 整个SwitchView的中央坐标
    public float trackLeft, trackRight; // 轨道的左右边界
    public float knobLeftEdge; // 手柄右侧边界
    public float knobMidX, knobEndX, knobMaxX; // 手柄的中间、结束、最大位置
    public RadialGradient shadowGradient; // 阴影渐变

    /*-----------------------
     *   Responsive config
     * ---------------------*/
    public float animationStep = 0.1f; // 动画步长，越大速度越快 范围0-1
    /**
     * Set in onSizeChanged only when the size exceeds the padding in both directions; until then
     * onDraw returns at once.
     */
    public boolean hasValidSize = false; // 视图大小是否有效
    /**
     * Height divided by width. It is used by onMeasure for a default height and by onSizeChanged
     * to fit the track into the content area.
     */
    public float aspectRatio = 0.68f; // 视图高宽比
    /**
     * Kept alongside the one registered with super because onTouchEvent calls it directly on
     * ACTION_UP.
     */
    public View.OnClickListener onClickListener;

    /*-----------------------
     *   Color and Style
     * ---------------------*/

    public int checkedTrackColor, checkedBorderColor, uncheckedTrackColor, uncheckedBorderColor;
    public int shadowColor, knobColor, trackInnerColor;
    /**
     * Both are derived in onSizeChanged: shrinkRatio is the inner fill's scale at rest, and
     * travelDistance is how far the knob's right half stretches.
     */
    public float shrinkRatio, travelDistance;

    /*-----------------------
     *      States
     * ---------------------*/

    public float knobSize, knobRadius, strokeWidth; // 手柄大小（轨道高度）、半径、轨道宽度（圆环厚度）
    /**
     * Their difference, not state alone, decides where computeKnobOffset moves the knob from and
     * to.
     */
    public int state, previousState; // 视图状态，STATE_CLOSED等
    /**
     * Each value is 1 when an animation has just started and 0 when it is done. toggleProgress
     * drives the inner fill and colorProgress drives the knob.
     */
    public float toggleProgress, colorProgress; // 动画进度值
    public boolean checked, shadowEnabled; // false-关闭，true-打开；阴影开关
    /**
     * The knob's resting left edge, equal to trackLeft. Offsets are measured relative to it
     * because knobPath is built at that position.
     */
    public float knobStartX; // 手柄的初始位置
    public float shadowOffsetY; // 阴影偏移量

    /*-----------------------
     *  OnStateChangeListener
     * ---------------------*/

    public OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onUnchecked(SwitchView v) {
            setCheckedWithAnimation(false);
        }

        @Override
        public void onChecked(SwitchView v) {
            setCheckedWithAnimation(true);
        }
    };

    /*-----------------------
     *   Setter and getter
     * ---------------------*/

    public void setCheckedColors(int _checkedTrackColor, int _checkedBorderColor){
        // Keeps the current unchecked colors and shadow color and replaces only the two checked
        // colors.
        this.setUncheckedColors(_checkedTrackColor, _checkedBorderColor,
                this.uncheckedTrackColor, this.uncheckedBorderColor);
    }

    public void setUncheckedColors(int _checkedTrackColor, int _checkedBorderColor,
                                   int _uncheckedTrackColor, int _uncheckedBorderColor){
        // Despite its name, this sets all four track and border colors and keeps the current
        // shadow color.
        this.setColorsWithShadow(_checkedTrackColor, _checkedBorderColor,
                _uncheckedTrackColor, _uncheckedBorderColor,
                shadowColor);
    }

    /** set all SwitchView buttons colors (and shadow colors) */
    public void setColorsWithShadow(int _checkedTrackColor, int _checkedBorderColor,
                                    int _uncheckedTrackColor, int _uncheckedBorderColor,
                                    int _shadowColor) {

        checkedTrackColor = _checkedTrackColor;
        checkedBorderColor = _checkedBorderColor;

        uncheckedTrackColor = _uncheckedTrackColor;
        uncheckedBorderColor = _uncheckedBorderColor;

        shadowColor = _shadowColor;
        // The shadow gradient is built in onSizeChanged, so it is rebuilt here in the new color.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

        invalidate();
    }

    /** set all SwitchView's colors */
    public void setAllColors(int _checkedTrackColor, int _checkedBorderColor,
                             int _uncheckedTrackColor, int _uncheckedBorderColor,
                             int _shadowColor, int _knobColor, int _trackInnerColor) {
        checkedTrackColor = _checkedTrackColor;
        checkedBorderColor = _checkedBorderColor;

        uncheckedTrackColor = _uncheckedTrackColor;
        uncheckedBorderColor = _uncheckedBorderColor;

        shadowColor = _shadowColor;
        // The knob and inner colors are read only in onDraw, so setting them after the rebuild is
        // enough for the invalidate below.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

        knobColor = _knobColor;
        trackInnerColor = _trackInnerColor;

        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /** 动画改变状态 */
    public void setCheckedWithAnimation(boolean isOpened){
        // Returns early if the view already rests in the target state. For example, from
        // STATE_CLOSED to STATE_OPENED both progress values restart at 1 and the state difference
        // is 3, so the knob slides from knobStartX to knobMaxX over the following frames.
        final int nextState = isOpened ? STATE_OPENED : STATE_CLOSED;
        if(nextState==state)
            return;

        // toggleProgress is restarted only when coming from the opposite side or its intermediate
        // state. colorProgress below is always restarted so the knob moves.
        if(nextState==STATE_OPENED && (state==STATE_CLOSED || state == STATE_CLOSING)){
            toggleProgress = 1.0f;
        }else if(nextState==STATE_CLOSED && (state==STATE_OPENED || state==STATE_OPENING)){
            toggleProgress = 1.0f;
        }
        colorProgress = 1.0f;

        setState(nextState);
    }

    /** 直接改变状态 */
    public void setOpened(boolean isOpened){
        // Does not touch the progress values. When both are 0 the view jumps straight to the end:
        // from STATE_CLOSED to STATE_OPENED gives a difference of 3 and a fraction of 0, so the
        // offset is knobMaxX − knobStartX at once.
        final int nextState = isOpened ? STATE_OPENED : STATE_CLOSED;
        if(nextState == state)
            return;
        setState(nextState);
    }

    /**
     * set shadow enable of SwitchView.
     */
    public void setShadow(boolean enableShadow){
        shadowEnabled = enableShadow;
        invalidate();
    }

    /*-----------------------
     *     Constructors
     * ---------------------*/

    public SwitchView(Context context){
        this(context, null);
    }

    @TargetApi(11)
    public SwitchView(Context context, AttributeSet attrs){
        super(context, attrs);

        this.setLayerType(LAYER_TYPE_SOFTWARE, null);

        // attribute indices within R.styleable.SwitchView
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        // These built-in defaults apply when an attribute is missing. The two checked defaults are
        // also compared below to decide whether to use theme colors.
        checkedTrackColor = typedArray.getColor(6, 0xFF4BD763);
        checkedBorderColor = typedArray.getColor(7, 0xFF3AC652);
        uncheckedTrackColor = typedArray.getColor(4, 0xFFE3E3E3);
        uncheckedBorderColor = typedArray.getColor(5, 0xFFBFBFBF);
        shadowColor = typedArray.getColor(9, 0xFF333333);

        trackInnerColor = typedArray.getColor(1, -16777216);
        knobColor = typedArray.getColor(0, -1);

        aspectRatio = typedArray.getFloat(8, 0.68f);
        shadowEnabled = typedArray.getBoolean(2, true);
        checked = typedArray.getBoolean(3, false);

        // The initial state follows the XML checked flag, with previousState equal to it, so
        // computeKnobOffset takes its resting default case.
        state = checked ? STATE_OPENED : STATE_CLOSED;
        previousState = state;

        typedArray.recycle();

        /* if use default neon colors, we will get theme color if you set one */
        if(checkedTrackColor == 0xFF4BD763 && checkedBorderColor == 0xFF3AC652){
            try{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    TypedValue colorTypedValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.colorPrimary, colorTypedValue, true);
                    if(colorTypedValue.data != 0)
                        checkedTrackColor = colorTypedValue.data;

                    TypedValue colorDarkTypedValue = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, colorDarkTypedValue, true);
                    if(colorDarkTypedValue.data != 0)
                        checkedBorderColor = colorDarkTypedValue.data;
                }
            }catch(Exception ignore){}
        }
    }

    /*-----------------------
     *       Drawing
     * ---------------------*/

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress values are not decremented here, so an animation does not advance while the
        // view has no usable size.
        if(!hasValidSize){
            return;
        }

        /* some initialize and animation */
        paint.setAntiAlias(true);

        /* 轨道绘制 */
        final boolean isOpened = (state==STATE_OPENED || state==STATE_OPENING);
        paint.setStyle(Paint.Style.FILL);
        // STATE_OPENING counts as opened and STATE_CLOSING as closed, so the track color flips as
        // soon as a tap is handled.
        paint.setColor(isOpened ? checkedTrackColor : uncheckedTrackColor);
        canvas.drawPath(trackPath, paint);

        /* 手柄绘制 */
        /* 首先判断动画进度 */
        /* 动画进度减少 */
        float deltaProgress = animationStep;
        // Both values are clamped at zero, which is what stops the redraw loop at the end of
        // onDraw.
        toggleProgress = toggleProgress-deltaProgress>0 ? toggleProgress-deltaProgress : 0;
        colorProgress = colorProgress-deltaProgress>0 ? colorProgress-deltaProgress : 0;

        // AccelerateInterpolator with factor 2 returns x to the fourth power, so 0.9 gives about
        // 0.656 and 0.5 gives 0.0625. Because progress counts down from 1, movement is fast at
        // first and slow near the end.
        float scaleProgress = interpolator.getInterpolation(toggleProgress);
        float colorAnimProgress = interpolator.getInterpolation(colorProgress);

        // At rest and closed, the inner fill is drawn at shrinkRatio, leaving a border of track
        // color. At rest and opened its scale is 0, so only the checked track shows. With a 112×76
        // view the scale is 0.95 and the open pivot shift is 112 − 56 − 31.35 = 24.65.
        float scale = shrinkRatio * (isOpened ? scaleProgress : (1-scaleProgress));
        float dx = (isOpened ? (1-scaleProgress) : scaleProgress) * (trackRight - midX-knobRadius);

        canvas.save();
        canvas.scale(scale, scale, midX+dx, midY);

        /* 轨道内部绘制 */
        paint.setColor(trackInnerColor);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        /* 手柄外圈绘制，模拟阴影 */
        canvas.save();
        // The offset is relative to knobStartX because knobPath is built at the knob's resting
        // position. The first translate also pushes the shadow down by shadowOffsetY.
        float knobTranslateX = this.computeKnobOffset(colorAnimProgress);
        canvas.translate(knobTranslateX, shadowOffsetY);

        // In the intermediate states the knob stretches more as colorAnimProgress falls. In the
        // final states the stretch starts full and shrinks back to zero.
        float knobProgress = (state==STATE_OPENING || state==STATE_CLOSING) ? (1-colorAnimProgress) : colorAnimProgress;
        buildKnobPath(knobProgress);

        if(shadowEnabled){
            /* 绘制阴影 */
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shadowGradient);
            canvas.drawPath(knobPath, paint);
            paint.setShader(null);
        }

        /* 绘制手柄 */
        canvas.translate(0, -shadowOffsetY);
        // The knob is first moved back up by shadowOffsetY, so the shadow drawn above sits that
        // far below it. The knob is then scaled to 0.98 about (knobSize/2, knobSize/2).
        canvas.scale(0.98f, 0.98f, knobSize/2, knobSize/2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(knobColor); // 填充内容
        canvas.drawPath(knobPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        // The border is half of strokeWidth wide, in the checked or unchecked border color.
        paint.setStrokeWidth(strokeWidth*0.5f);
        paint.setColor(isOpened ? checkedBorderColor : uncheckedBorderColor);// 描边
        canvas.drawPath(knobPath, paint);
        canvas.restore();

        // The reset clears anti-aliasing along with everything else, which is why it is switched
        // on again at the top of each draw.
        paint.reset();

        // Keeps requesting frames until both progress values reach zero; each frame lowers them by
        // animationStep.
        if(toggleProgress>0||colorProgress>0)
            invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding equal to or larger than the size leaves nothing to draw, and every geometry
        // field keeps its old value.
        hasValidSize = w > getPaddingLeft()+getPaddingRight()
                && h>getPaddingTop()+getPaddingBottom();
        if(!hasValidSize)
            return;

        /* calculate all absolute coordinates and radius */
        int contentWidth = w-getPaddingLeft()-getPaddingRight();
        int contentHeight = h-getPaddingTop()-getPaddingBottom();

        int left, right, top, down;
        // The track is fitted to the aspect ratio and centred. For 100×100 with no padding, 100 ×
        // 0.68 = 68 is under 100, so the spare 32 px is split to give top 16 and bottom 84.
        // Otherwise the spare width is split left and right.
        if(contentWidth*aspectRatio<contentHeight){
            left = getPaddingLeft();
            right = w-getPaddingRight();

            int extraSpace = (int)(contentHeight-contentWidth*aspectRatio);
            top = getPaddingTop()+extraSpace/2;
            down = getHeight()-getPaddingBottom() - extraSpace/2;
        }else{
            int extraSpace = (int)(contentWidth - contentHeight/aspectRatio)/2;

            left = getPaddingLeft() + extraSpace;
            right = getWidth()-getPaddingRight() - extraSpace;

            top = getPaddingTop();
            down = getHeight()-getPaddingBottom();
        }

        /* 初始化尺寸和结构 */

        shadowOffsetY = (int) ((down-top)*0.07f); // for shadow occupation
        top = (int) ((float) top + this.shadowOffsetY);
        down = (int) ((float) down - this.shadowOffsetY);

        midY = (top+down)/2f;
        midX = (left+right)/2f;
        trackLeft = left;
        trackRight = right;

        // Worked example for 112×76 with no padding: top 5, bottom 71, knobSize 66, knobRadius
        // 31.35, travelDistance 6.27, strokeWidth 3.3.
        knobSize = down - top;
        knobLeftEdge = trackLeft + knobSize;
        knobRadius = (knobSize/2)*0.95f;
        travelDistance = knobRadius*0.2f;
        strokeWidth = ((knobSize/2)-knobRadius)*2;

        // With the same numbers: knobStartX 0, knobMidX 6.27, knobEndX 39.73 and knobMaxX 46. The
        // stretched knob at knobEndX therefore still ends at trackRight.
        knobMaxX = trackRight - knobSize;
        knobEndX = knobMaxX - travelDistance;
        knobStartX = trackLeft;
        knobMidX = knobStartX + travelDistance;

        // This is the inner fill's resting scale, chosen so the uncovered ring is strokeWidth
        // thick; 1 − 3.3/66 = 0.95 in the example.
        shrinkRatio = 1-(strokeWidth/knobSize);

        /* trackPath 轨道边界绘制 */
        trackPath.reset();
        // The track is built as two knob-sized half circles: the left one sweeps from 90 to 270
        // degrees and the right one from 270 through 90. close() joins them with straight top and
        // bottom edges.
        RectF line = new RectF();

        // 设置上下左右边界
        line.top = top;
        line.bottom = down;
        line.left = trackLeft;
        line.right = trackLeft+knobSize;

        // 绘制左边轮廓
        trackPath.arcTo(line, 90, 180f);

        // 绘制右边轮廓
        line.left = trackRight - knobSize;
        line.right = trackRight;

        // Right half circle; arcTo connects it to the end of the left arc with a straight line.
        trackPath.arcTo(line, 270, 180f);
        trackPath.close();

        /* 构造圆角界限 */
        rectF.left = trackLeft; // 手柄左边界
        rectF.right = knobLeftEdge; // 手柄右边界
        rectF.top = top + strokeWidth/2;
        rectF.bottom = down - strokeWidth/2;

        /* 构造阴影渐变 */
        int red = (shadowColor >> 16) & 0xFF;
        int green = (shadowColor >> 8) & 0xFF;
        int blue = shadowColor & 0xFF;
        // The gradient uses the shadow color's RGB with alpha fading from 200 at the centre to 25
        // at knobRadius; the default 0xFF333333 gives 51 for each channel. It is centred on the
        // resting knob, and the canvas translation in onDraw makes it follow the knob.
        shadowGradient = new RadialGradient((rectF.right+rectF.left)/2, midY, knobRadius,
                Color.argb(200, red, green, blue),
                Color.argb(25, red, green, blue),
                Shader.TileMode.CLAMP);
    }

    /**
     * 根据当前状态与上一状态的差值，计算手柄相对初始位置(knobStartX)的水平偏移
     */
    private float computeKnobOffset(float fraction) {
        // The fraction runs from 1 at the start of an animation to 0 at its end. For a tap on a
        // closed switch, the state goes CLOSED to CLOSING to OPENED, giving a difference of 2 in
        // STATE_OPENED. The offset then moves from knobStartX at fraction 1 to knobMaxX at
        // fraction 0, which is 0 to 46 in the example.
        int stateBetween = state - previousState;
        float xOffset = 0;
        switch(stateBetween) {
            // STATE_OPENED to STATE_OPENING: the knob moves from knobMaxX toward knobEndX while
            // its stretch grows by the same amount. Its right edge stays at trackRight and it
            // widens leftward.
            case -1:
                if(state == STATE_OPENING) {
                    xOffset = knobEndX + (knobMaxX - knobEndX) * fraction;
                } else if(state == STATE_CLOSED) {
                    xOffset = knobStartX;
                }
                break;
            case 1:
                if(state == STATE_OPENED) {
                    xOffset = knobMaxX - (knobMaxX - knobEndX) * fraction;
                } else if(state == STATE_CLOSING) {
                    xOffset = knobStartX;
                }
                break;
            case 2:
                if(state == STATE_OPENED) {
                    xOffset = knobMaxX - (knobMaxX - knobStartX) * fraction;
                } else if(state == STATE_OPENING) {
                    xOffset = knobEndX - (knobEndX - knobStartX) * fraction;
                }
                break;
            // STATE_OPENING to STATE_CLOSED: the knob starts at knobEndX fully stretched, so it
            // still reaches trackRight, then slides back to knobStartX while the stretch shrinks.
            case -2:
                if(state == STATE_CLOSED) {
                    xOffset = knobStartX + (knobEndX - knobStartX) * fraction;
                } else if(state == STATE_CLOSING) {
                    xOffset = knobMidX + (knobMaxX - knobMidX) * fraction;
                }
                break;
            // Differences of 3 and −3 come from jumping between the two resting states via
            // setOpened or setCheckedWithAnimation.
            case 3:
                xOffset = knobMaxX - (knobMaxX - knobStartX) * fraction;
                break;
            case -3:
                xOffset = knobStartX + (knobMaxX - knobStartX) * fraction;
                break;
            // A difference of 0 means the view is resting, so the knob sits at its end position.
            default:
                if(state == STATE_CLOSED) {
                    xOffset = knobStartX;
                } else if(state == STATE_OPENED) {
                    xOffset = knobMaxX;
                }
        }
        // Translate distance must be relative to origin point. In here, the initialize
        // position of knob is knobStartX.
        xOffset -= knobStartX;
        return xOffset;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with density 2 and no padding, the default width is (int) 112.5 = 112. An
        // unspecified height becomes (int)(112 × 0.68) = 76, and AT_MOST caps either value at the
        // offered size.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // 默认宽度56dp加左右内边距
            int defaultWidth = (int) (getResources().getDisplayMetrics().density * 56 + 0.5f)
                    + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(defaultWidth, measuredWidth);
            } else {
                measuredWidth = defaultWidth;
            }
        }

        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // 默认高度按宽度和高宽比计算，加上下内边距
            int defaultHeight = (int) (measuredWidth * aspectRatio)
                    + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(defaultHeight, measuredHeight);
            } else {
                measuredHeight = defaultHeight;
            }
        }
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /** 构造手柄路径 */
    private void buildKnobPath(float progress){
        // The left half circle stays fixed while the right one moves right by progress ×
        // travelDistance. At progress 1 the knob is 6.27 px wider in the example. Top and bottom
        // come from onSizeChanged.
        knobPath.reset();
        rectF.left = trackLeft+strokeWidth/2;
        rectF.right = knobLeftEdge-strokeWidth/2;

        // 先绘制左边
        knobPath.arcTo(rectF, 90f, 180f);

        // 右边的边界跟着移动
        rectF.left = trackLeft+(progress*travelDistance)+strokeWidth/2;
        rectF.right = knobLeftEdge+(progress*travelDistance)-strokeWidth/2;

        knobPath.arcTo(rectF, 270f, 180f);

        // 闭合
        knobPath.close();
    }


    /*-----------------------
     *    Touch Events
     * ---------------------*/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // prevent call 'ACTION_UP' more than one time.
        if(!((state == STATE_OPENED || state == STATE_CLOSED)
                && toggleProgress * colorProgress==0))
            return super.onTouchEvent(event);
        // Reached only in STATE_OPENED or STATE_CLOSED with at least one progress value at zero.
        // ACTION_DOWN is consumed so that ACTION_UP is delivered.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                previousState = state;
                colorProgress = 1; // re-enable animation.
                if(state == STATE_CLOSED){
                    // From rest the view first enters the intermediate state, then the listener is
                    // asked to finish the move; with the default listener, checked has its new
                    // value before this returns.
                    setState(STATE_CLOSING);
                    stateListener.onChecked(this);
                }else if(state == STATE_OPENED){
                    setState(STATE_OPENING);
                    stateListener.onUnchecked(this);
                }

                // The click listener runs after the state listener, so isChecked inside it already
                // reflects whatever the state listener did.
                if(onClickListener!=null)
                    onClickListener.onClick(this);
                break;
        }
        return super.onTouchEvent(event);
    }

    /*-----------------------
     *    State Operation
     * ---------------------*/

    private void setState(int nextState){
        // checked changes only on reaching STATE_OPENED or STATE_CLOSED; the intermediate states
        // leave it as it was.
        if(!checked && nextState==STATE_OPENED){
            checked = true;
        }else if(checked && nextState==STATE_CLOSED){
            checked = false;
        }

        // The old state is kept so that computeKnobOffset can choose the knob's path from the
        // pair.
        previousState = state;
        state = nextState;
        // Schedules the first frame; onDraw then keeps redrawing while progress remains.
        postInvalidate();
    }

    /**
     * Register a callback to be invoked when this SwitchView is clicked.
     * @param onClickListener The callback that will run.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener){
        // Registered with super as well as kept locally, because onTouchEvent calls the local copy
        // itself.
        super.setOnClickListener(onClickListener);
        this.onClickListener = onClickListener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener){
        // Rejecting null keeps stateListener non-null, which onTouchEvent relies on when it calls
        // the listener without a check.
        if(listener == null){
            throw new IllegalArgumentException("empty listener");
        }
        this.stateListener = listener;
    }

    /**
     * Persists only the checked flag, written as 1 or 0 after the super state and read back in the
     * same order by the Parcel constructor.
     */
    public static final class SavedState extends BaseSavedState {
        public boolean checked;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            checked = 1 == in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.checked = checked;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores the checked flag and the matching resting state only. previousState and the
        // progress values are left as they are.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        checked = savedState.checked;
        this.state = checked ? STATE_OPENED : STATE_CLOSED;
        invalidate();
    }


    /**
     * onChecked is fired when a tap starts from STATE_CLOSED and onUnchecked when it starts from
     * STATE_OPENED, both while the view is in its intermediate state.
     */
    public interface OnStateChangedListener{
        void onUnchecked(SwitchView v);
        void onChecked(SwitchView v);
    }
}
