/*
 * Shows a block of text that collapses to a few lines when it runs longer, with a toggle row that
 * expands or collapses it one line at a time. After setText, a one-shot pre-draw listener reads
 * the laid-out line count into textLines, and on the first text only it decides whether a toggle
 * is needed. Every animated height change goes through doAnimation, where a worker thread posts
 * one message per line to the handler and then a final message that updates the toggle. isShrink,
 * textLines and expandLines are shared by the click, reset and setExpandLines paths, so textLines
 * must be measured before those run.
 */
package com.solnovel.revamp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/***
 * 这是带展开伸缩动画的TextView布局
 *
 */
public class TextViewExpandableAnimation extends LinearLayout implements View.OnClickListener {

    /**
     * Handler message codes: WHAT is one animation step with the new max line count in arg1; the
     * other two mark the last message and choose which state update runs with the end line count.
     */
    private final int WHAT = 2;
    private final int WHAT_ANIMATION_END = 3;
    private final int WHAT_EXPAND_ONLY = 4;

    /**
     * True while the text is held at expandLines and the toggle offers to expand; clickImageToggle
     * flips it as soon as an animation starts.
     */
    private boolean isShrink = false;//是否收缩状态
    private boolean isExpandNeeded = false;//是否需要展开
    /**
     * Stays true until the first pre-draw after setText, and only that first measurement decides
     * whether a toggle is needed.
     */
    private boolean isInitTextView = true;//是否初始化TextView

    private int expandLines;//展开最少显示的行数，默认3行
    private int textLines;//文字内容控件实际的行数
    private int textContentColor;//文字内容的字体颜色
    private float textContentSize;//文字内容字体大小

    private int textViewStateColor;//右边小部分的颜色
    private String textExpand, textShrink;
    private Drawable drawableShrink, drawableExpand;
    /**
     * Each doAnimation starts a new thread and stores it here; earlier threads still run to their
     * end.
     */
    private Thread thread;
    /**
     * Delay in milliseconds between line steps, so collapsing 10 lines to 3 takes 7 steps, about
     * 224 ms.
     */
    private int sleepTime = 32;

    private CharSequence textContent;//文字内容

    private RelativeLayout rlToggleLayout;
    private TextView textView;
    private TextView tvState;
    public OnStateChangeListener onStateChangeListener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //动画改变行数中
            if (WHAT == msg.what) {
                // Each step caps the text at arg1 lines, so the view grows or shrinks by one line
                // per message.
                textView.setMaxLines(msg.arg1);
                textView.invalidate();
            }
            //初始化显示状态
            else if (WHAT_ANIMATION_END == msg.what) {
                setExpandState(msg.arg1);
            }
            //手动点击后，显示状态
            else if (WHAT_EXPAND_ONLY == msg.what) {
                changeExpandState(msg.arg1);
            }
            super.handleMessage(msg);
        }
    };

    public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue(context, attrs);
        initView(context);
        initClick();
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Attributes are read by index within the TextViewExpandableAnimation styleable, so the
     * indexes must follow the declared attribute order; defaults are 3 collapsed lines, cyan for
     * the toggle, heavy dark grey for the text and 32 px. Empty or missing labels fall back to the
     * less and more strings.
     */
    private void initValue(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewExpandableAnimation);
        expandLines = ta.getInteger(0, 3);
        drawableShrink = ta.getDrawable(1);
        drawableExpand = ta.getDrawable(2);
        textViewStateColor = ta.getColor(3,
                ContextCompat.getColor(context, R.color.cyan));
        textShrink = ta.getString(6);
        textExpand = ta.getString(7);

        if (TextUtils.isEmpty(textShrink)) textShrink = context.getString(R.string.less);
        if (TextUtils.isEmpty(textExpand)) textExpand = context.getString(R.string.more);

        textContentColor = ta.getColor(4,
                ContextCompat.getColor(context, R.color.heavy_dark_gray));
        textContentSize = ta.getDimension(5, 32);
        ta.recycle();
    }

    private void initView(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_textview_expand_animation, this);
        rlToggleLayout = (RelativeLayout) findViewById(R.id.rl_expand_text_view_animation_toggle_layout);
        textView = (TextView) findViewById(R.id.tv_expand_text_view_animation);
        textView.setTextColor(textContentColor);
        // The size read from attributes is replaced here by 16sp in pixels; at a scaled density of
        // 2.0 this gives 32 px.
        int spSize = 16;
        textContentSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spSize, getResources().getDisplayMetrics());

        textView.getPaint().setTextSize(textContentSize);

        // The font is picked from the text the layout holds at inflation. setText picks it again
        // for the new text.
        pickTypeface();

        tvState = (TextView) findViewById(R.id.tv_expand_text_view_animation_hint);
        tvState.setTextColor(textViewStateColor);
    }

    /** Latin text gets the News face, any other text the light Arabic face. */
    private void pickTypeface() {
        if (Utils.isAscii(textView.getText().toString())) {
            textView.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            textView.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initClick() {
        textView.setOnClickListener(this);
        rlToggleLayout.setOnClickListener(this);
    }

    /**
     * 给控件设置值
     *
     * @param charSequence
     */
    public void setText(CharSequence charSequence) {
        textContent = charSequence;
        // Captured per call: true for every call after the first measurement, and read later
        // inside the listener.
        final boolean laterText = !isInitTextView;
        if (laterText) {
            // Lifts the cap so the new text lays out in full and getLineCount reports its real
            // length.
            textView.setMaxLines(Integer.MAX_VALUE);
        }
        textView.setText(charSequence.toString());
        pickTypeface();
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs once per setText; returning true lets this
                // frame draw.
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
                //防止这个计算重复执行。。
                if (isInitTextView) {
                    // Runs once, because isInitTextView stays false afterwards. Later setText
                    // calls only count their lines again; whether a toggle shows is not decided again.
                    textLines = textView.getLineCount();
                    //判断是否需要展开。
                    isExpandNeeded = textLines > expandLines;
                    isInitTextView = false;
                    if (isExpandNeeded) {
                        // Collapses from the full count, e.g. 7 lines with expandLines 3 posts
                        // caps 6, 5, 4, 3, then WHAT_EXPAND_ONLY shows the toggle with the expand
                        // label; isShrink is set before those messages arrive.
                        doAnimation(textLines, expandLines, WHAT_EXPAND_ONLY);
                        isShrink = true;
                    } else {
                        isShrink = false;
                        doNotExpand();
                    }
                } else if (laterText) {
                    // The new text's lines are counted uncapped, after its layout, then a
                    // collapsed view is collapsed again.
                    textLines = textView.getLineCount();
                    if (isShrink) {
                        textView.setMaxLines(expandLines);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 启动动画
     */
    private void doAnimation(final int startIndex, final int endIndex, final int what) {
        // Steps toward endIndex: from 3 to 7 it sends 4, 5, 6, 7, from 7 to 3 it sends 6, 5, 4, 3,
        // and equal indexes send no steps. The closing message carries endIndex under the caller's
        // code, so the state update is queued after the last step.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //开始的状态小于最终的状态
                if (startIndex < endIndex) {
                    for (int i = startIndex; i < endIndex; i++) {

                        Message msg = handler.obtainMessage(WHAT, i + 1, 0);
                        try {
                            // An interrupt is only printed, and the loop goes on with the next
                            // step.
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.sendMessage(msg);
                    }
                }
                //开始状态大于最终状态
                else if (startIndex > endIndex) {
                    for (int i = startIndex; i > endIndex; i--) {
                        Message msg = handler.obtainMessage(WHAT, i - 1, 0);
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                }

                Message msg = handler.obtainMessage(what, endIndex, 0);
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * The toggle is shown, and its label reads expand while fewer than textLines lines are visible
     * and shrink once all are.
     */
    private void changeExpandState(int endIndex) {
        rlToggleLayout.setVisibility(VISIBLE);
        if (endIndex < textLines) {//可以展开
            tvState.setText(textExpand);
        } else {
            tvState.setText(textShrink);
        }
    }

    /**
     * 动画后需要的状态，如：是否能展开等等
     */
    private void setExpandState(int endIndex) {
        // If the new cap still hides lines, the text stays collapsed with the toggle and text
        // clicks on; otherwise the full text fits, so both are removed.
        if (endIndex < textLines) {//可以展开
            isShrink = true;
            rlToggleLayout.setVisibility(VISIBLE);
            textView.setOnClickListener(this);
            tvState.setText(textExpand);
        } else {
            isShrink = false;
            rlToggleLayout.setVisibility(GONE);
            textView.setOnClickListener(null);
            tvState.setText(textShrink);
        }
    }

    /**
     * 不展开
     */
    private void doNotExpand() {
        // Called only when the text has no more than expandLines lines, so this cap hides nothing.
        textView.setMaxLines(expandLines);
        rlToggleLayout.setVisibility(GONE);
        textView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Both the text and the toggle row toggle; the listener receives isShrink after the flip,
        // so true means the text is now collapsing.
        if (v.getId() == R.id.rl_expand_text_view_animation_toggle_layout || v.getId() == R.id.tv_expand_text_view_animation) {
            clickImageToggle();
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(isShrink);
            }
        }
    }

    private void clickImageToggle() {
        // Expands from expandLines to textLines when collapsed and collapses the other way
        // otherwise; isShrink flips at once, before the posted steps land.
        if (isShrink) {
            doAnimation(expandLines, textLines, WHAT_EXPAND_ONLY);
        } else {
            doAnimation(textLines, expandLines, WHAT_EXPAND_ONLY);
        }
        isShrink = !isShrink;
    }

    /**
     * 重置展开/收缩状态
     */
    public void resetState(boolean isShrink) {
        // Applies a state at once with no animation, using textLines from an earlier measurement;
        // text of at most expandLines lines always ends with the toggle hidden.
        this.isShrink = isShrink;
        if (textLines > expandLines) {
            if (isShrink) {
                rlToggleLayout.setVisibility(VISIBLE);
                textView.setOnClickListener(this);
                textView.setMaxLines(expandLines);
                tvState.setText(textExpand);
            } else {
                rlToggleLayout.setVisibility(VISIBLE);
                textView.setOnClickListener(this);
                textView.setMaxLines(textLines);
                tvState.setText(textShrink);
            }

        } else {
            doNotExpand();
        }
    }

    public Drawable getDrawableShrink() {
        return drawableShrink;
    }

    public void setDrawableShrink(Drawable drawableShrink) {
        this.drawableShrink = drawableShrink;
    }

    public Drawable getDrawableExpand() {
        return drawableExpand;
    }

    public void setDrawableExpand(Drawable drawableExpand) {
        this.drawableExpand = drawableExpand;
    }

    public int getExpandLines() {
        return expandLines;
    }

    /**
     * 展开后，改变行数
     */
    public void setExpandLines(int newExpandLines) {
        // Animates from the lines visible now to the new cap, limited to textLines. With textLines
        // 10, collapsed at 3 and a new value of 5, steps 4 and 5 run, then setExpandState(5) keeps
        // the toggle; a new value of 12 targets 10, and setExpandState hides the toggle.
        int start = isShrink ? expandLines : textLines;
        doAnimation(start, (textLines < newExpandLines) ? textLines : newExpandLines, WHAT_ANIMATION_END);
        this.expandLines = newExpandLines;
    }

    public CharSequence getTextContent() {
        return textContent;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChange(boolean isShrink);
    }

    /**
     * Returning false drops the touch, so taps on the text and toggle are ignored whenever another
     * window covers this one, whatever the view's own filter setting.
     */
    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        //filter touches when view is obscured
        return (event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == 0;
    }

}
