/*
 * Styled button whose constructor applies TextViewStyler and attaches a TouchListener and a
 * FocusAnimationHelper. Focus changes start or stop the animation. onDraw paints it over the
 * button only while focused and with the selection border on, and size changes keep the
 * animation's size in step. Click and focus listeners set by callers are wrapped, so the sound
 * effects play before them.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import tv.zalvetra.console.widgets.util.FocusAnimationHelper;
import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * A button that calls through the TextViewStyler to apply alternate font and style attributes.
 */
public class OuyaButton extends Button {

    /**
     * When true, suppresses the button focus sound effect.
     */
    public static boolean suppressFocusSound = false;

    /**
     * Gates only drawing; the animation still starts and stops with focus while this is false.
     */
    private boolean selectionBorderShown = true;

    private FocusAnimationHelper focusAnimation;

    /**
     * OuyaButton constructor.
     * @param context the view context.
     * @param attrs the style attributes.
     * @param defStyle the default style value.
     */
    public OuyaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TextViewStyler.applyStyle(this, attrs, defStyle);

        setOnTouchListener(new TouchListener(this));

        focusAnimation = new FocusAnimationHelper(this);
        focusAnimation.setAnimWipeSpeed(0.8f);
    }

    /**
     * OuyaButton constructor.
     * @param context the view context.
     * @param attrs the default style attributes.
     */
    public OuyaButton(Context context, AttributeSet attrs) {
        // Passing android.R.attr.buttonStyle gives XML-inflated buttons the theme's default button
        // style.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    protected void setShowSelectionBorder(boolean show) {
        selectionBorderShown = show;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        
        if (gainFocus) {
            focusAnimation.start();
        } else {
            focusAnimation.stop();
        }
    }

    @Override
    public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
        // Every call installs the sound-playing wrapper, even one passing null, and
        // View.setOnClickListener also makes the view clickable.
        super.setOnClickListener(new ButtonClickListener(this, onClickListener));
    }

    @Override
    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener onFocusListener) {
        super.setOnFocusChangeListener(new FocusChangeListener(this, onFocusListener));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after super so the focus animation lies over the button's own background and text.
        super.onDraw(canvas);
        if (isFocused() && selectionBorderShown) {
            focusAnimation.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        focusAnimation.setSize(w, h);
    }

    protected FocusAnimationHelper getFocusAnimation() {
        return focusAnimation;
    }

}
