/*
 * Draws a horizontal 24-hour replay time bar whose center line marks the selected time, with hour
 * ticks, date and time text, and colored bars for recorded segments. The position is held in
 * mMove, a pixel offset from midnight in which scaleUnit pixels make one hour, and each draw
 * derives hour, minute and second from it. Drags and flings change mMove and report the hour to an
 * OnValueChangeListener. While playing, releasing the finger snaps the position into a recording
 * and asks the RealView to replay from there. Playback progress returns through a Handler and
 * moves the bar unless a drag is in progress.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.valrator.hdprocloud.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 回放界面时间轴
 */
public class TimeBarScaleView extends View
{
    public static final int MOD_TYPE_ONE = 10;
    
    public static final int MOD_TYPE_HALF = 2;
    
    private float mHeight,mWidth;
    
    /**
     * Whole hour under the center line, worked out from mMove / scaleUnit; drawing clamps it to
     * 0..24.
     */
    private int mValue = 12;
    
    /**
     * Default pixels per hour in dp, before density and zoom are applied.
     */
    private int mLineDivider = 60;

    private float mLastX;
    
    private Scroller mScroller;//Scroller是一个专门用于处理滚动效果的工具类
    
    private VelocityTracker mVelocityTracker;//主要用跟踪触摸屏事件（flinging事件和其他gestures手势事件）的速率
    
    private Context mContext;
    
    private float mDensity;
    
    private int mMinVelocity;
    
    private OnValueChangeListener mListener;//手指移动，当前所指的日期
    
    private Paint linePaint;
    
    private Paint bgColorPaint;
    
    private TextPaint textPaint;
    
    private TextPaint dateAndTimePaint;
    
    private Paint middlePaint;

    /**
     * Zoom factor, toggled between 1 and 2 by setScaleUnit.
     */
    private int mScaleVal = 1;
    
    /**
     * scaleUnit is the current pixels per hour (scaleDefaultUnit times mScaleVal); at density 2
     * and zoom 1 it is 60 * 2 = 120 px.
     */
    private float scaleUnit, scaleDefaultUnit;
    
    /**
     * mMove is the pixel offset from 00:00 to the time under the center line; mMoveMin is 0 and
     * mMoveMaxRange is 24 hours in pixels, the range drawing clamps mMove to.
     */
    private float mMove,mMoveMin,mMoveMaxRange;
    
    float lineTop, lineBottom;//线头，线尾
    
    float textWidth = 0;
    
    private static final int TEXT_SIZE = 16;
    
    private static final int ITEM_HALF_DIVIDER = 60;//一个小时，默认的
    
    private Calendar mCalendar;
    
    private int hour,minute,second;
    
    String timeStr;
    
    String dateStr;
    
    /**
     * True from touch-down until notifyChangeOver, and while true, setCalendar ignores outside
     * updates so they cannot pull the bar away from the user's drag.
     */
    private boolean isChangeFromInSide;
    
    private static final int ITEM_MAX_HEIGHT = 20;
    
    int gap = 12;//时间与线之间的距离
    
    int indexWidth = 4;//当前值，线宽
    
    int indexTitleWidth = 24;//当前值，提示的sharp的宽
    
    int indexTitleHight = 10;//当前值，提示的sharp的高
    
    int shadow = 6;//设置阴影
    
    String color = "#FA690C";
    
    private List<StructReplayTimeLine.StructTime> m_listTime;
    
    /**
     * Left and right edges of the visible window in seconds of day, filled in by
     * calulateDrawPosition.
     */
    private int leftTimeSecond;
    
    private int rightTimeSecond;
    
    private RealView m_videoView;

    private float offsetPercent;//偏移百分百
    
    private short m_year;
    
    private byte m_mon;
    
    private byte m_day;
    
    private boolean isNeedDrawableLeft;
    
    private boolean isNeedDrawableRight;
    
    /**
     * Set by play() and cleared by stop() or when no recording is found; while set, touch-up snaps
     * the position into a recorded segment.
     */
    private boolean m_bIsPlay = false;
    
    /**
     * True while the finger is down or dragging, and playback callbacks are dropped during that
     * time so they do not fight the drag.
     */
    private boolean m_bIsMoving = false;
    
    /**
     * Last second of day reached, from playback progress or from a snap into a segment.
     */
    private int m_s32TimeNow = 0;
    
    private float m_fPosOld = 0;
    
    private boolean isChange = false;
    
    /**
     * Receives playback progress as a second of day in arg1 and turns it into a pixel offset; it
     * moves mMove only, and mValue is refreshed on the next drag or fling.
     */
    Handler m_handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            
            m_s32TimeNow = msg.arg1;
            mMove = getPositionOffset(m_s32TimeNow);
            invalidate();
        };
    };
    
    /**
     * The calendar starts at 00:00:00 of the current day, so the initial mMove is 0 and the bar
     * opens at midnight.
     */
    public TimeBarScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        mScroller = new Scroller(getContext());
        // Density converts the dp sizes used below into pixels.
        mDensity = getContext().getResources().getDisplayMetrics().density;
        // The system minimum fling velocity decides in countVelocityTracker whether a release
        // starts a fling or ends the gesture at once.
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        
        linePaint = new Paint();
        linePaint.setStrokeWidth(2.0f);
        linePaint.setColor(Color.parseColor("#464646"));
        
        bgColorPaint = new Paint();
        bgColorPaint.setStrokeWidth(2.0f);
        bgColorPaint.setColor(Color.parseColor("#00a3dd"));
        
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * mDensity);
        
        dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setTextSize((TEXT_SIZE + 2) * mDensity);
        
        middlePaint = new Paint();
        
        scaleUnit = mLineDivider * mDensity;
        
        scaleDefaultUnit = scaleUnit;
        
        mCalendar = Calendar.getInstance();
        
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        
        mCalendar.set(Calendar.MINUTE, 00);
        
        mCalendar.set(Calendar.SECOND, 00);
        
        initDateAndTime(mCalendar);
    }

    /**
     * mMinVelocity is not involved; mMove is the whole time of day in pixels, and the range covers
     * 24 hours at the current scale.
     */
    private void initOffSet()
    {
        // The whole time of day, as the drawing takes mMove; 01:30:00 at 120 px per hour gives 180.
        mMove = (hour * 3600 + minute * 60 + second) * scaleUnit / 3600;

        mMoveMin = 0;

        mMoveMaxRange = (24 * scaleUnit);

    }

    /**
     * The given Calendar replaces the field, and drawTimeText later writes the bar's time into
     * that same object.
     */
    private void initDateAndTime(Calendar mCalendar)
    {
        this.mCalendar = mCalendar;//已经初始化了
        
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);//当前小时
        
        minute = mCalendar.get(Calendar.MINUTE);//当前分
        
        second = mCalendar.get(Calendar.SECOND);//当前秒
        
        mValue = hour;
        
        initOffSet();//偏移
    }
    
    /**
     * Toggles zoom between 1 and 2 and scales mMove by the same factor so the time under the
     * center line stays put: at 120 px per hour, 180 px (01:30) becomes 360 px at 240 px per hour.
     * Sets a background on the given view for the new zoom and returns the new factor.
     */
    public int setScaleUnit(View view)
    {
        if(mScaleVal == 1)//1格一个小时
        {
            mScaleVal = 2;//2格一个小时
        }
        else if(mScaleVal == 2)
        {
            mScaleVal = 1;//当前的值（距离）
        }
        else
        {
            mScaleVal = 1;
        }
        
        scaleUnit = scaleDefaultUnit * mScaleVal;//总的距离
        
        mMoveMaxRange = (24 * scaleUnit);
        
        if(mScaleVal == 2)
        {
            mMove = mMove * 2;
            
            view.setBackgroundResource(R.drawable.replay_x1);
        }
        else if(mScaleVal == 1)
        {
            mMove = mMove / 2;
            
            view.setBackgroundResource(R.drawable.replay_x2);
        }
        
        postInvalidate();
        
        return mScaleVal;
    }
    
    /**
     * Outside time changes are applied only when no touch gesture owns the bar.
     */
    public void setCalendar(Calendar mCalendar)
    {
        if (!isChangeFromInSide)//是否为自己改变
        {
            initDateAndTime(mCalendar);
            initOffSet();
            invalidate();
        }
    }

    public void setValueChangeListener(OnValueChangeListener listener)
    {
        mListener = listener;
    }

    public float getValue()
    {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Width and height are cached here because onDraw and the position helpers read them
        // instead of calling getWidth and getHeight.
        mWidth = getWidth();//视图的宽
        
        mHeight = getHeight();//视图的高
        
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Both line ends are recomputed on every draw, so height, density or padding changes take
        // effect at once; lineTop sits ITEM_MAX_HEIGHT dp above lineBottom.
        lineBottom = (mHeight / 2) + (mDensity * ITEM_MAX_HEIGHT) + 10 - getPaddingBottom();//起始位置：垂直方向正中心（高的一半），再加上刻度线的高，再加上文字距离线的间距，最终的位置：越靠底越小
        
        lineTop = lineBottom - (mDensity * ITEM_MAX_HEIGHT);//大刻度的线的高度，起始点
        
        drawScaleLine(canvas);
        
        drawMiddleLine(canvas);
    }

    /**
     * Draws the recorded-segment bars first so the tick lines land on top of them. It then clamps
     * mValue and mMove, derives minute and second from the part of mMove past the whole hour, and
     * draws ticks outward from the current hour. The loop draws one tick to the right and one to
     * the left per step, and stops once both sides have passed the view edges. Because scaleUnit
     * is positive, each side moves by a full hour per step and must reach an edge.
     */
    private void drawScaleLine(Canvas canvas)
    {
        canvas.save();
        float xPosition;
        isNeedDrawableLeft = true;
        isNeedDrawableRight = true;
        float width = mWidth;

        if(m_listTime != null && m_listTime.size() > 0)
        {
            calulateDrawPosition(canvas);
        }
        if (mValue > 24)//理论上来说是不可能的
        {
            mValue = 24;//最大为24，所以是有边界限止的
        }
        else if (mValue < 0)
        {
            mValue = 0;
        }
        if(mMove < 0)
        {
            mMove = 0;
        }
        else if(mMove > mMoveMaxRange)
        {
            mMove = mMoveMaxRange;
        }
        hour = mValue;//mValue为当前的小时数，计算分秒时会用到
        // Fraction of the current hour: with scaleUnit 120 and mMove 180, hour is 1 and (180 -
        // 120) / 120 = 0.5, which is 01:30:00.
        offsetPercent = (mMove - hour * scaleUnit) / scaleUnit;//偏移百分比，计算分秒将会用到
        countMinAndSecond(offsetPercent);//计算分秒
        drawTimeText(canvas);//中上时间显示
        for (int i = 0; ; i++)
        {
            // Example: width 1080, scaleUnit 120, mMove 180 and hour 1 put the tick for hour 1 at
            // 540 - 60 = 480, and i = 1 puts the tick for hour 2 at 600.
            xPosition = width / 2 - (mMove - hour * scaleUnit) + i * scaleUnit;//mMove是全刻度总偏移，减去hour * scaleUnit就是除去几个完整的小时后，剩下的那段（不足一个小时）偏移量；width / 2是屏幕中心，减去该偏移量即当前小时刻度的位置；+ i * scaleUnit是向右走i个小时，向左走的话就是-i * scaleUnit
            if (isNeedDrawableRight && getPaddingRight() + xPosition < mWidth)//padding值来自xml中定义的属性
            {
                // Ticks run from 00:00 to 24:00 inclusive, so 25 labels at most.
                if (mValue + i < 0 || mValue + i >= 25)//超出0~24小时范围不绘制
                {
                }
                else
                {
                    if (mValue + i > 0)//0点大刻度线没有尾巴
                    {
                        canvas.drawLine(xPosition - scaleUnit/*尾端的位置*/, lineBottom/*y坐标，大刻度尾端*/, xPosition/*头端的位置*/, lineBottom/*y坐标，大刻度尾端*/, linePaint);//绘制尾端刻度线
                    }
                    canvas.drawLine(xPosition, lineTop/*大刻度头端*/, xPosition, lineBottom/*大刻度尾端*/, linePaint);
                    textWidth = Layout.getDesiredWidth(int2Str(mValue + i), textPaint);//在默认文字宽度时刚好容纳所有文本所需要的宽度
                    canvas.drawText(int2Str(mValue + i), xPosition - textWidth / 2, lineTop - 5, textPaint);//绘制小时
                }
            }
            else//右边走到尽头时
            {
                if (mValue + i < 0 || mValue + i >= 25)//右边走到尽头
                {
                }
                else
                {
                    if (mValue + i > 0)//补画超出视图部分的尾端刻度线
                    {
                        canvas.drawLine(xPosition - scaleUnit, lineBottom, xPosition, lineBottom, linePaint);
                    }
                }
                isNeedDrawableRight = false;
            }
            if(i > 0)//第0小时已经绘过了
            {
                // Same formula, stepping i hours to the left; i = 0 was already drawn by the right
                // side.
                xPosition = width / 2 - (mMove - hour * scaleUnit) - i * scaleUnit;//i的结果为正数，且沿原点向左步进
                if (isNeedDrawableLeft && xPosition > getPaddingLeft())//视图左端
                {
                    if (mValue - i < 0)//=0时才能绘制最左边那个刻度线
                    {
                        
                    }
                    else
                    {
                        if (mValue - i > 0)//=0时不绘制尾巴
                        {
                            canvas.drawLine(xPosition - scaleUnit, lineBottom, xPosition, lineBottom, linePaint);//绘制尾端刻度线
                        }
                        canvas.drawLine(xPosition, lineTop, xPosition, lineBottom, linePaint);//绘制大刻度
                        textWidth = Layout.getDesiredWidth(int2Str(mValue - i), textPaint);//在默认文字宽度时刚好容纳所有文本所需要的宽度
                        canvas.drawText(int2Str(mValue - i), xPosition - textWidth / 2, lineTop - 5, textPaint);//绘制小时
                    }
                }
                else
                {
                    isNeedDrawableLeft = false;
                }
            }
            if(!isNeedDrawableLeft && !isNeedDrawableRight)
            {
                break;
            }
        }
        canvas.restore();
    }
    
    
    /**
     * 
     * @param secondOfDay 
     * 一天的秒
     * @return 对应的坐标位置
     */
    public float getPositionByTime(int secondOfDay)
    {
        long timeOffset;
        float position = 0;
        long secondLong = secondOfDay;
        long middleTime = hour * 3600 + minute * 60 + second;
        timeOffset =  middleTime - secondLong;
        if(timeOffset >= 0)
        {
            position = (float) (mWidth / 2 - timeOffset * 1.0 * scaleUnit / 3600);
        }
        else
        {
            position = (float) (mWidth / 2 - timeOffset * 1.0 * scaleUnit / 3600);
        }

        return position;
    }
    
    
    /**
     * 
     * @param secondOfDay 一天内的秒
     * @return 对应的偏移量
     */
    public float getPositionOffset(int secondOfDay)
    {
        float position;
        position = mMoveMin + mMoveMaxRange * secondOfDay / (24*3600f);
        return position;
    }
    
    /**
     * 
     * @param curPos 当前偏移量
     * @return 对应的时间
     */
    private int getOffsetSeconds(float curPos)
    {
        int seconds = 0;
        float percent = 0;
        // Second 0 is measured from mMoveMin.
        percent = (curPos - mMoveMin)/mMoveMaxRange;
        // Truncates to whole seconds: 1441 px at 120 px per hour gives 43230 s.
        seconds = (int) (24 * 3600f * percent);
        return seconds;
    }
    
    /**
     * Writes the bar's hour, minute and second into the shared mCalendar, keeping its date fields;
     * that same object is later handed to onValueChangeEnd. The time is drawn just right of the
     * center line and the date just left, both at y = 50 px.
     */
    private void drawTimeText(Canvas canvas)
    {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        
        mCalendar.set(Calendar.MINUTE, minute);
        
        mCalendar.set(Calendar.SECOND, second);
        
        timeStr = date2timeStr(mCalendar.getTime());//时间
        
        textWidth = Layout.getDesiredWidth(timeStr, textPaint);//时间显示默认宽度
        
        canvas.drawText(timeStr, mWidth / 2 + 15 * mDensity,/*x坐标*/50,/*y坐标*/dateAndTimePaint);
       
        drawDateText(canvas);
    }
    
    private void drawDateText(Canvas canvas)
    {
        // Fields are formatted with %s, so a month or day below 10 prints as one digit, such as 3
        // rather than 03.
        dateStr = String.format("%s-%s-%s",m_year,m_mon,m_day);
        
        textWidth = Layout.getDesiredWidth(dateStr, textPaint);
        
        canvas.drawText(dateStr, mWidth / 2  - textWidth - 35 * mDensity, 50, dateAndTimePaint);
    }
    
    /**
     * 
     * @param f 小时偏移百分比
     * @return  分秒
     */
    public int[] countMinAndSecond(float f)
    {
        minute = (int)(3600 * f / 60);//占一小时的百分比，返回到指定的范围内，就是计算分的
        
        second = (int)((3600 * f) % 60);//占一小时的百分比，返回到指定的范围内，就是计算秒的
        
        return new int[]{minute,second};
    }

    private void drawMiddleLine(Canvas canvas)
    {
        canvas.save();
        middlePaint.setStrokeWidth(indexWidth);//线宽
        middlePaint.setColor(Color.parseColor(color));
        canvas.drawLine(mWidth / 2, 0 , mWidth / 2, lineBottom, middlePaint);
        
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Offsets grow as the finger moves left: mMove += mLastX - x, so dragging right shows
        // earlier times.
        int action = event.getAction();
        int xPosition = (int) event.getX();

        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Touching the bar stops any fling and pauses playback, so neither moves the bar
                // under the finger.
                mScroller.forceFinished(true);
                mLastX = xPosition;
                isChangeFromInSide = true;
                m_bIsMoving = true;
                if (m_videoView != null)
                {
                    m_videoView.pausePlayback();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                m_bIsMoving = true;
                mMove += (mLastX - xPosition);
                
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd resets mLastX to 0 before the fling starts, because the scroller's
                // x also starts at 0 and computeScroll takes deltas from mLastX.
                countMoveEnd();
                countVelocityTracker(event);

                // While playing, the release position is snapped into a recording. The segment
                // list is walked in order: a gap runs from the previous segment's end to the next
                // one's start. A position in a gap jumps to that segment's start, and a position
                // inside a segment is used as it is. If neither applies to any segment, a toast
                // says there is no replay.
                if (m_bIsPlay)
                {
                    float fXPointS = 0;
                    float fXPointE = 0;
                    float fPos = mMove;
                    
                    float fGapStart = 0f;
                    
                    int s32Flag = 0;
                    
                    int s32TimeSec = 0;

                    if (m_listTime != null)
                    {
                        for (StructReplayTimeLine.StructTime time : m_listTime)
                        {
                            fXPointS = getPositionOffset(time.getsTime());
                            fXPointE = getPositionOffset(time.geteTime());
                            if (fPos >= fGapStart && fPos < fXPointS)
                            {
                                s32Flag = 2;
                                fPos = fXPointS;// 当前值
                                mMove = fPos;
                                m_fPosOld = fPos;
                                s32TimeSec = time.getsTime();
                                m_s32TimeNow = s32TimeSec;
                                invalidate();
                                break;
                            }
                            else if(fPos >= fXPointS && fPos < fXPointE)
                            {
                                s32Flag = 1;
                                m_fPosOld = fPos;
                                s32TimeSec = getOffsetSeconds(fPos);// 当前时间
                                m_s32TimeNow = s32TimeSec;
                                break;
                            }
                            else
                            {
                                s32Flag = 0;
                            }
                            fGapStart = fXPointE;
                        }
                        if(s32Flag == 0)
                        {
                            // 当前值
                            m_fPosOld = mMove;
                            ToastUtil.showToastTips(R.string.all_no_replay);
                        }
                        else
                        {
                            // 当前时间
                            m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec);
                        }
                    }
                    else
                    {
                        s32TimeSec = getOffsetSeconds(fPos);// 当前时间
                        m_s32TimeNow = s32TimeSec;
                        m_fPosOld = mMove;
                    }
                }
                else
                {
                    m_fPosOld = mMove;
                }
                m_bIsMoving = false;
                // Returning false on release or cancel tells the framework the gesture was not
                // consumed; mLastX was already reset for the fling.
                return false;

            default:
                break;
        }

        mLastX = xPosition;
        return true;
    }

    /**
     * Derives the whole hour from mMove and notifies the listener: 250 px at 120 px per hour is
     * 2.08, so mValue becomes 2. mMove is not clamped here; drawScaleLine clamps it and mValue on
     * the next frame. An exact 0 leaves mValue unchanged.
     */
    private void changeMoveAndValue()
    {
        float fValue = mMove / scaleUnit;
        
        int tValue = (int) fValue;

        if (Math.abs(fValue) > 0)
        {
            mValue = tValue;
            notifyValueChange();
            postInvalidate();
        }
    }

    private void countVelocityTracker(MotionEvent event)
    {
        // Velocity is in pixels per second and capped at 1500. Anything above the system minimum
        // starts a fling, and slower releases end the gesture now.
        mVelocityTracker.computeCurrentVelocity(1000/* 控制velocity的单位 */, 1500/* 最大速度 */ );
        float xVelocity = mVelocityTracker.getXVelocity();

        if (Math.abs(xVelocity) > mMinVelocity)
        {
            // The fling starts at x 0 with no bounds; computeScroll turns each scroller step into
            // a change of mMove, so the bar keeps sliding after release.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        else
        {
            notifyChangeOver();
        }
    }

    private void countMoveEnd()
    {
        mLastX = 0;
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange()
    {
        if (mListener != null)
        {
            mListener.onValueChange(mValue);//不停重绘改变值时
        }
    }

    private void notifyChangeOver()
    {
        if (mListener != null)
        {
            mListener.onValueChangeEnd(mCalendar);
        }
        // Clears the flag set on touch-down, so setCalendar accepts outside times again.
        isChangeFromInSide = false;
    }

    /**
     * The framework calls this while drawing. Each step adds the scroller delta to mMove in the
     * same direction as a drag. When the scroller reaches its final x, the gesture ends the same
     * way a slow release does.
     */
    public void computeScroll()
    {
        super.computeScroll();
        if (mScroller.computeScrollOffset())
        {
            if (mScroller.getCurrX() == mScroller.getFinalX())
            {
                countMoveEnd();
                notifyChangeOver();
            }
            else
            {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);

                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }
    
    /**
     * Clamps to 0..24 and formats the hour as a label: 7 gives 07:00 and 24 gives 24:00. After
     * clamping, only one- and two-digit values reach the format.
     */
    public String int2Str(int i)
    {
        if(i > 24)
        {
            i = 24;
        }
        
        else if(i < 0)
        {
            i = 0;
        }
        
        String str = String.valueOf(i);
        
        return (str.length() == 1 ? "0" + str + ":00" : (str.length() == 2 ? str + ":00" : ""));
    }
    
    /**
     * 
     * <p>描述:日期转化为字符串 </p>
     * <p>参数:日期类型  </p>
     */
    public String date2DateStr(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        return sdf.format(date);
    }
    
    /**
     * 
     * <p>描述:时间转化为字符串 </p>
     * <p>参数:时间类型  </p>
     */
    public String date2timeStr(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        
        return sdf.format(date);
    }

    public interface OnValueChangeListener
    {
        void onValueChange(float value);
        
        void onValueChangeEnd(Calendar mCalendar);
    }
    
    /**
     * 设置视频回放时间
     */
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine)
    {
        m_listTime = stReplayTimeLine.getListTime();
        m_year = stReplayTimeLine.getYear();
        m_mon = stReplayTimeLine.getMon();
        m_day = stReplayTimeLine.getDay();
        invalidate();
    }
    
    /** 
     * <p>描述:计算当前时间条所覆盖的时间区域 </p>
     * @param canvas
     */
    private void calulateDrawPosition(Canvas canvas)
    {
        // 屏幕宽度的一半对应的秒数
        long offsetSecond = (long)((mWidth/2 / scaleUnit) * 3600);
        // 当前值--对应时间
        long middleTime = hour * 3600 + minute * 60+second;
        leftTimeSecond = (int)(middleTime - offsetSecond);
        rightTimeSecond = (int)(middleTime + offsetSecond);
        for(int position=0; position<m_listTime.size(); position++)
        {
            StructReplayTimeLine.StructTime time = m_listTime.get(position);
            int startSecond = time.getsTime();
            int endSecond = time.geteTime();

            // The first segment that starts inside the window, or that covers its left edge, opens
            // the drawing; drawBgColor then handles it and the segments after it, so earlier list
            // entries are not examined again.
            if(this.leftTimeSecond < startSecond && this.rightTimeSecond > startSecond)
            {
                drawBgColor(canvas,startSecond,endSecond,position);
                break;
            }
            else if(this.leftTimeSecond > startSecond && this.leftTimeSecond < endSecond )
            {
                drawBgColor(canvas,leftTimeSecond,endSecond,position);
                break;
            }
        }
    }
    
    /** 
     * <p>描述:根据固定起始点画后续 - 简化画图量 </p>
     * @param canvas
     * @param position 绝对位置
     */
    public void drawBgColor(Canvas canvas, int startTime,int endTime,int position)
    {
        float startPosition = 0;
        float endPosition = 0;
        
        // 起始时
        startPosition = getPositionByTime(startTime);
        
        endPosition = getPositionByTime(endTime);
        
        drawBgColorRect(startPosition, lineTop, endPosition, lineBottom, canvas);
        
        for(int i =position+1; i<m_listTime.size(); i++)
        {
            StructReplayTimeLine.StructTime time = m_listTime.get(i);
            
            int startSecond = time.getsTime();
            int endSecond = time.geteTime();
            
            startPosition = getPositionByTime(startSecond);
            
            endPosition = getPositionByTime(endSecond);
            
            if(startPosition <= mWidth)
            {
                drawBgColorRect(startPosition, lineTop, endPosition, lineBottom, canvas);
            }
            else
            {
                break;
            }
        }
    }
    
    /** 
     * <p>描述:绘制背景色矩形 </p>
     * @param Left
     * @param top
     * @param right
     * @param bottom
     * @param canvas
     */
    private void drawBgColorRect(float Left, float top, float right, float bottom, Canvas canvas)
    {
        canvas.drawRect(Left, top, right, bottom, bgColorPaint);
    }
    
    public void setVideoView(RealView videoView)
    {
        m_videoView = videoView;
        
        // Playback progress is forwarded to m_handler, which moves the bar on the UI thread. It is
        // dropped while m_bIsMoving is set, and msg.what is carried but not read by the handler.
        m_videoView.setVideoListener(new VideoListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int nNum)
            {//nNum，是当前时间的秒数的表示
                if (m_bIsMoving)
                {
                    return;
                }
                Message msg = m_handler.obtainMessage();
                msg.what = nWhat;
                msg.arg1 = nNum;
                msg.sendToTarget();
            }
        });
    }
    
    /**
     * Uses the same segment walk as touch-up to choose a start time: if the bar is in a gap it
     * jumps to the next segment's start. m_bIsPlay is set first and cleared again when no segment
     * fits or no segments are set, so isPlay() stays false in those cases.
     */
    public void play()
    {
        m_bIsPlay = true;
        
        float fXPointS = 0;
        
        float fXPointE = 0;
        
        float fPos = mMove;
        
        float fGapStart = 0f;
        
        int s32Flag = 0;
        
        int s32TimeSec = 0;

        if (m_listTime != null)
        {
            for (StructReplayTimeLine.StructTime time : m_listTime)
            {
                fXPointS = getPositionOffset(time.getsTime());
                fXPointE = getPositionOffset(time.geteTime());
                if (fPos >= fGapStart && fPos < fXPointS)
                {
                    s32Flag = 2;
                    fPos = fXPointS;// 当前值
                    mMove = fPos;
                    m_fPosOld = fPos;
                    s32TimeSec = time.getsTime();
                    m_s32TimeNow = s32TimeSec;
                    invalidate();
                    break;
                }
                else if(fPos >= fXPointS && fPos < fXPointE)
                {
                    s32Flag = 1;
                    m_fPosOld = fPos;
                    s32TimeSec = getOffsetSeconds(fPos);// 当前时间
                    m_s32TimeNow = s32TimeSec;
                    break;
                }
                else
                {
                    s32Flag = 0;
                }
                fGapStart = fXPointE;
            }
            if(s32Flag == 0)
            {
                // 当前值
                m_bIsPlay = false;
                m_fPosOld = mMove;
                ToastUtil.showToastTips(R.string.all_no_replay);
                return;
            }
            else
            {
                // 当前时间
                if(m_videoView != null)
                {
                    m_videoView.setWaitReplayTime(m_year, m_mon, m_day, s32TimeSec);
                }
            }
        }
        else
        {
            m_bIsPlay = false;
            ToastUtil.showToastTips(R.string.all_no_replay);
            return;
        }
    }
    
    public boolean isPlay()
    {
        return m_bIsPlay;
    }
    
    /**
     * Clears the play flag before stopping replay, so any later touch-up no longer snaps or
     * requests replay.
     */
    public void stop()
    {
        m_bIsPlay = false;
        
        if(m_videoView != null)
        {
            m_videoView.stopReplay();
        }
    }
    
    public void reset()
    {
        // With no segments set, no bars are drawn and play() refuses to start until setVideoTime
        // is called again.
        m_listTime = null;
        
        invalidate();
    }
}
