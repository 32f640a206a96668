package tv.zalvetra.console.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws controller button icons with labels, showing which buttons are
 * to be used for certain actions.
 */
public class ControllerButtonLegend extends View implements View.OnTouchListener {
    private static final String TAG = ControllerButtonLegend.class.getSimpleName();
    
    /**
     * Fixed left-to-right order of the legend. Layout, drawing and hit testing all walk this
     * array, so reordering it moves the buttons on screen and their tap areas together.
     */
    private static final Integer[] buttonKeyCodes = new Integer[] {
        KeyEvent.KEYCODE_BUTTON_L2, 
        KeyEvent.KEYCODE_BUTTON_A, 
        KeyEvent.KEYCODE_BUTTON_X, 
        KeyEvent.KEYCODE_BUTTON_Y, 
        KeyEvent.KEYCODE_BUTTON_B, 
        KeyEvent.KEYCODE_BUTTON_THUMBL, 
        KeyEvent.KEYCODE_BUTTON_THUMBR, 
        KeyEvent.KEYCODE_BUTTON_R2
    };
    /**
     * Static, so icons and text metrics are shared by every legend instance.
     */
    private static SparseArray<LegendIcon> buttonIcons;
    private static float textBaselineY;
    
    private static Paint textPaint;
    
    private float offsetX;
    private int spacing;
    private int height;
    private Rect padding;
    private NinePatchDrawable background;
    /**
     * Per-instance state keyed by keycode. Every keycode in buttonKeyCodes needs an entry here,
     * because the loops below call get on each one and use the result directly.
     */
    private SparseArray<LegendButton> buttons;

    protected ControllerButtonLegend() {
        super(null);
    }
    
    /**
     * Makes the given buttons visible. All others will be hidden. If the given array
     * is null or contains no buttons, the view will be completely hidden.
     * @param buttonKeycodes An array of keycodes indicating which buttons to show on the view.
     * See {@link KeyEvent#KEYCODE_BUTTON_A}, for example.
     */
    public void setVisibleButtons(int... buttonKeycodes) {
        // turn off all buttons
        for (Integer buttonKeycode : buttonKeyCodes) {
            buttons.get(buttonKeycode).visible = false;
        }
        
        // turn on the given buttons
        if (buttonKeycodes != null) {
            for (int buttonKeycode : buttonKeycodes) {
                // Only keycodes listed in buttonKeyCodes may be passed; any other keycode has no
                // entry in buttons.
                buttons.get(buttonKeycode).visible = true;
            }
        }
        
        // change visibility of the whole view if there no visible buttons
        setVisibility(
                buttonKeycodes != null && buttonKeycodes.length > 0 ? VISIBLE : INVISIBLE);
        
        layoutButtons();
    }

    /**
     * Computes the layout of the buttons according to their sizes, positioning them left
     * to right. Also updates the background to fit exactly the required number of buttons.
     */
    private void layoutButtons() {
        int x = padding.left;
        int numVisibleButtons = 0;
        for (Integer buttonKeycode : buttonKeyCodes) {
            LegendIcon icon = buttonIcons.get(buttonKeycode);
            LegendButton button = buttons.get(buttonKeycode);
            if (button.visible) {
                button.bounds.set(
                        x, 
                        padding.top, 
                        x + icon.width + button.textWidth, 
                        padding.top + icon.height);
                ++numVisibleButtons;
                x += icon.width + button.textWidth + spacing;
            }
        }
        // After the loop, x includes one trailing spacing, which the background width removes.
        // With padding 10 on both sides, spacing 8 and buttons 100 and 70 wide, x ends at 196 and
        // the background is 198 wide.
        if (numVisibleButtons == 0) {
            // make the whole view invisible
            setVisibility(INVISIBLE);
        } else {
            // set background size
            int bgWidth = padding.right - spacing + x;
            background.setBounds(0, 0, bgWidth, height);
            
            // compute offset to center the background in the view
            offsetX = getMeasuredWidth() / 2.0f - bgWidth / 2.0f;
            // onDraw translates by offsetX and onTouch subtracts it, so drawn positions and tap
            // targets share one origin.
            invalidate();
        }
    }
    
    /**
     * Sends a key down / key up pair to the activity associated with this view. 
     * This only succeeds if the view is attached to an activity; otherwise, nothing
     * happens.
     * 
     * @param keyCode The key to send.
     */
    private void sendKeyPress(int keyCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both events go through the activity's normal key dispatch, as if the controller
            // button itself had been pressed.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
    
    /**
     * Only ACTION_DOWN is examined. A tap on a visible button becomes a full key down/up pair and
     * consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // only handle taps
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // figure out which button the user has tapped on
            for (Integer keyCode : buttonKeyCodes) {
                LegendButton button = buttons.get(keyCode);
                // Button bounds are in background-local coordinates, so the touch point is shifted
                // back by the centering offset.
                int x = (int)(event.getX() - offsetX);
                int y = (int)event.getY();
                // if the button is visible and it contains the touch point
                if (button.visible && button.bounds.contains(x, y)) {
                    // then simulate a key press
                    sendKeyPress(keyCode);
                    return true;
                }
            }
        }
        // we haven't used the event
        return false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fill the width of the parent and use our desired height
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        // Centering depends on the measured width, so layout is redone after every measure.
        layoutButtons();
    };
    
    @Override
    protected void onDraw(Canvas canvas) {
        // x must advance exactly as in layoutButtons, or labels drift away from their tap bounds.
        int x = padding.left;
        // move to the centered position of the background
        canvas.translate(offsetX, 0);
        // draw the background
        background.draw(canvas);
        
        for (Integer keyCode : buttonKeyCodes) {
            LegendIcon icon = buttonIcons.get(keyCode);
            LegendButton button = buttons.get(keyCode);
            if (button.visible) {
                canvas.save();
                
                // move to the vertical center of the current button
                canvas.translate(x, height / 2);
                
                // draw the icon relative to this position
                icon.drawable.draw(canvas);

                // move to the button label's position
                canvas.save();
                // textBaselineY is measured from the row's vertical middle, the same origin the
                // icon was drawn at.
                canvas.translate(icon.width, textBaselineY);
                
                // draw the button label
                canvas.drawText(button.label, 0, 0, textPaint);
                
                // move to the position of the next button
                canvas.restore();
                // Two restores match the two saves, returning to the background origin before the
                // next button.
                canvas.restore();
                x += icon.width + button.textWidth + spacing;
            }
        }
    }
}
