/*
 * A focusable control that shows a five-star rating box between two arrows and is driven by the
 * D-pad. A click activates it, setting 3 stars if none were set. While it is active, left and
 * right key-downs step the rating through setStars, which clamps it to 1..5, and key-up of B or A
 * deactivates it. Changes go to a ValueSetter: the rating or null from setStars, true on
 * activation, false on B and the int rating on A. The view registers itself as its own click,
 * focus and key listener, so the public setters only store the caller's listeners, which are
 * called after its own handling.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.config.Colors;
import tv.zalvetra.console.config.Dimens;
import tv.zalvetra.console.config.Drawables;
import tv.zalvetra.console.config.StringResources;
import tv.zalvetra.console.widgets.util.FocusAnimationHelper;

public class RateButton extends View implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private Drawable arrowLeft;
    private Drawable arrowRight;
    private Drawable emptyStar;
    private Drawable fullStar;
    private Paint activePaint;
    private Paint inactivePaint;
    private boolean active;
    private int arrowPadding;
    private int starSpacing;
    private int starPadding;
    private int totalWidth;
    private int starsWidth;
    private int starsHeight;
    private int arrowWidth;
    /**
     * Null means no rating; onDraw then shows one empty star and the label instead of five stars.
     */
    private Integer stars;  // use an Integer instead of int so we can be null
    private Rect starBounds;
    private Paint textPaint;
    private int textX;
    private int textY;
    private String label;
    private float centerY;
    private ValueSetter ratingListener;
    private View.OnClickListener clickListener;
    private View.OnFocusChangeListener focusListener;
    private FocusAnimationHelper focusHelper; 

    public RateButton(Context context) {
        super(context);
        init();
    }

    public RateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RateButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // use a hardware layer
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        Resources res = getResources();
        arrowLeft = res.getDrawable(Drawables.rating_arrow_left);
        arrowRight = res.getDrawable(Drawables.rating_arrow_right);
        emptyStar = res.getDrawable(Drawables.rating_star_empty);
        fullStar = res.getDrawable(Drawables.rating_star_full);
        activePaint = new Paint();
        activePaint.setColor(res.getColor(Colors.active_orange));
        inactivePaint = new Paint();
        inactivePaint.setColor(res.getColor(Colors.genre_grey));
        textPaint = new Paint();
        textPaint.setColor(res.getColor(Colors.button_text_color));
        Typeface tf = Typeface.createFromAsset(res.getAssets(), "fonts/FuturaStd-Bold.otf");
        textPaint.setTypeface(tf);
        float textPx = res.getDimensionPixelSize(Dimens.rate_button_text_size); 
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the text size is
        // exactly the resource's pixel size.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 
                textPx, res.getDisplayMetrics()));
        label = res.getString(StringResources.rate_allcaps);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Half the text height is used as a baseline drop, which vertically centres the label once
        // the canvas is at centerY.
        textY = textBounds.height() / 2;
        
        arrowPadding = res.getDimensionPixelSize(Dimens.rate_button_arrow_padding);
        starPadding = res.getDimensionPixelSize(Dimens.rate_button_star_padding);
        starsWidth = res.getDimensionPixelSize(Dimens.rate_button_width);
        // Each star gets a square cell one fifth of the base width, taken before padding is added.
        // For example, a width of 200 gives cells of 40 and, with starPadding 10, a starsWidth of
        // 220.
        starSpacing = starsWidth / 5;
        starsWidth += starPadding * 2;
        // Adds both arrows plus four arrow paddings, one on each side of each arrow. For example,
        // 220 + 4 * 8 + 20 + 20 = 292.
        totalWidth = starsWidth + 4 * arrowPadding + arrowLeft.getIntrinsicWidth() 
                + arrowRight.getIntrinsicWidth();
        starsHeight = res.getDimensionPixelSize(Dimens.rate_button_height);
        
        // since we know exactly the width of the whole area and the width of
        // the text, we can figure out their offsets and set them here once
        textX = (starsWidth
                - (int) textPaint.measureText(label)
                - starSpacing - starPadding) / 2;
        centerY = starsHeight / 2f;

        int starCenter = starSpacing / 2;
        // Stars and arrows are bounded symmetrically around y = 0, so drawing them after
        // translating to centerY centres them vertically.
        fullStar.setBounds(0, -starCenter, starSpacing, starCenter);
        emptyStar.setBounds(0, -starCenter, starSpacing, starCenter);
        
        arrowWidth = arrowLeft.getIntrinsicWidth();
        int arrowY = arrowLeft.getIntrinsicHeight() / 2;
        arrowLeft.setBounds(0, -arrowY, arrowWidth, arrowY);
        arrowRight.setBounds(0, -arrowY, arrowWidth, arrowY);
        
        // In the local coordinates used after onDraw has shifted past the left arrow.
        starBounds = new Rect(0, 0, starsWidth, starsHeight);
        
        focusHelper = new FocusAnimationHelper(this);
        
        setFocusable(true);
        setClickable(true);
        
        // The super setters register this view itself, because the overrides below only store the
        // caller's listeners.
        super.setOnClickListener(this);
        super.setOnFocusChangeListener(this);
        super.setOnKeyListener(this);
    }
    
    /**
     * @return The current star value from 1 to 5, or null if not defined.
     */
    public Integer getStars() {
        return stars;    
    }
    
    /**
     * Sets the current star value. Will be clamped to the range 1 to 5. If set
     * to null, the user star rating will be cleared from the screen.
     * 
     * @param stars The new star value.
     */
    public void setStars(Integer stars) {
        // Clearing only acts when a rating exists, so clearing twice notifies and redraws once.
        if (stars == null) {
            // clear the user rating
            if (this.stars != null) {
                this.stars = null;
                if (ratingListener != null) {
                    ratingListener.setValue((Integer)null);
                }
                invalidate();
            }
        } else {
            // Clamps the value, so 7 becomes 5 and 0 becomes 1.
            if (stars < 1) {
                stars = 1;
            } else if (stars > 5) {
                stars = 5;
            }
            if (this.stars == null || this.stars != stars) {
                this.stars = stars;
                if (ratingListener != null) {
                    // The listener receives the clamped value, so a request of 7 is reported as 5.
                    ratingListener.setValue(this.stars);
                }
                invalidate();
            }
        }
    }
    
    /**
     * Activates or deactivates this control. When active, the user can increment or decrement
     * the star rating with the D-pad left and right buttons. Pressing the A button will
     * deactivate this control, keeping the stars value. Pressing the B button will deactivate
     * it without confirming the value.
     * 
     * @param active The new active value.
     */
    public void setActive(boolean active) {
        this.active = active;
        // Only activation reports to the listener; deactivating through this method sends nothing.
        if (active) {
            if (ratingListener != null) {
                ratingListener.setValue(true);
            }
        }
        invalidate();
    }
    
    public void setOnRatingChangedListener(ValueSetter ratingListener) {
        this.ratingListener = ratingListener;
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
    
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Gives active mode a value for the arrow keys to step, since onKey unboxes stars.
        if (stars == null) {
            // set a default value if there was none
            setStars(3);
        }
        setActive(true);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus ends active mode without reporting to the listener.
        if (!hasFocus) {
            setActive(false);
        }
        if (hasFocus) {
            focusHelper.start();
        } else {
            focusHelper.stop();
        }
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // redraw so the focus highlight follows the window focus
        super.onWindowFocusChanged(hasWindowFocus);
        invalidate();
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // while active, D-pad left / right change the rating, A confirms it and B cancels
        if (active) {
            // Repeats are consumed and ignored, so holding a direction moves only one step.
            if (event.getRepeatCount() != 0) {
                // don't react to long presses
                return true;
            }
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Other key-downs pass the value through unchanged. Because every key returns true
                // while active, up and down cannot move focus away until B or A is released.
                int newValue = stars;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    --newValue;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    ++newValue;
                }
                // Stepping past an end is clamped; right at 5 gives 6, which setStars turns back
                // into 5.
                setStars(newValue);
            } else if (action == KeyEvent.ACTION_UP) {
                // deactivate on key up
                if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    // B leaves the stepped star value as it is; only the listener is told false.
                    active = false;
                    if (ratingListener != null) {
                        ratingListener.setValue(false);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    active = false;
                    if (ratingListener != null) {
                        ratingListener.setValue(stars.intValue());
                    }
                }
            }
            invalidate();
            return true;
        } else {
            // When inactive the key is left to normal handling, such as focus movement and click.
            return false;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by the resources, whatever the parent's measure specs are.
        setMeasuredDimension(totalWidth, starsHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            canvas.save();
            canvas.translate(0, centerY);
            // Each arrow is hidden at its limit: no right arrow at 5 and no left arrow at 1. The
            // left arrow is drawn at arrowPadding after the right arrow's translation has been
            // restored.
            if (stars < 5) {
                canvas.save();
                canvas.translate(totalWidth - arrowPadding - arrowWidth, 0);
                arrowRight.draw(canvas);
                canvas.restore();
            }
            if (stars > 1) {
                canvas.translate(arrowPadding, 0);
                arrowLeft.draw(canvas);
            }
            canvas.restore();
        }
        // Moves past the left arrow area whether the control is active or not, so the star box
        // stays in place when the arrows appear.
        canvas.translate(arrowWidth + arrowPadding * 2, 0);

        if (active) {
            canvas.drawRect(starBounds, activePaint);
        } else {
            canvas.drawRect(starBounds, inactivePaint);
        }
        // The highlight needs both window and view focus, which is why onWindowFocusChanged forces
        // a redraw.
        if (hasWindowFocus() && hasFocus()) {
            focusHelper.draw(canvas);
        }
        
        if (stars != null) {
            canvas.translate(starPadding, centerY);
            // Each pass moves one cell to the right; for example, 3 stars draws three full and two
            // empty stars.
            for (int i = 0; i < 5; ++i) {
                if (i < stars) {
                    fullStar.draw(canvas);
                } else {
                    emptyStar.draw(canvas);
                }
                canvas.translate(starSpacing, 0);
            }
        } else {
            canvas.translate(starPadding, centerY);
            emptyStar.draw(canvas);
            canvas.translate(starSpacing + textX, textY);
            canvas.drawText(label, 0, 0, textPaint);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The focus animation is sized to the star box, not the whole view with its arrows.
        focusHelper.setSize(starsWidth, starsHeight);
    }
}
