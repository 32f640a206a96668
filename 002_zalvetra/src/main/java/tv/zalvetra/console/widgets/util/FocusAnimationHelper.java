/*
 * Paints an animated focus highlight limited to a stroked rectangle just inside a view's edges: a
 * tiled background scrolls sideways without end while a diagonal stripe sweeps across once per
 * start. Bitmaps, paints, border width and the device check are static and built by the first
 * constructor, so all instances share them, including the pre-rendered stripe buffer. The owning
 * view calls setSize, then start and stop around focus, and draw from its own drawing. Two
 * ObjectAnimators drive the position setters, which invalidate the view while running.
 */
package tv.zalvetra.console.widgets.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;

import tv.zalvetra.console.api.DeviceType;
import tv.zalvetra.console.api.OuyaFacade;
import tv.zalvetra.console.config.Dimens;
import tv.zalvetra.console.config.Drawables;

public class FocusAnimationHelper {
    private static final double SQRT2 = Math.sqrt(2);
    private static Bitmap wipeBitmap;
    private static int borderWidth;
    private static Bitmap focusBitmap;
    private static Bitmap wipeBuffer;
    private static Paint wipePaint;
    private static Paint focusPaint;
    private static Paint overlayPaint;
    private static Paint borderPaint;
    private static Paint borderMaskPaint;
    private static Paint layerPaint = new Paint();
    static {
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
    }
    private static Boolean isMojo;
    private float animWipeSpeed = 1.0f;
    private ObjectAnimator backgroundAnimator;
    private ObjectAnimator wipeAnimator;
    private boolean idle = true;
    private int viewWidth;
    private int viewHeight;
    private WeakReference<View> viewRef;
    private Rect bounds = new Rect();
    private float backgroundPosition;
    private float wipePosition;
    private int wipeBufferWidth;

    /**
     * Throws IllegalArgumentException without a view and a context. Shared resources are built
     * only while still null, so later instances reuse the first instance's bitmaps and paints.
     */
    public FocusAnimationHelper(View view) {
        if (view != null && view.getContext() != null) {
            Context context = view.getContext();
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Ends both animators so they stop driving redraws for a detached view.
                    FocusAnimationHelper.this.stop();
                }
            });
            this.viewRef = new WeakReference(view);
            if (borderWidth == 0) {
                borderWidth = context.getResources().getDimensionPixelSize(Dimens.selected_border_width);
            }
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setFilterBitmap(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth((float) borderWidth);
            }
            if (borderMaskPaint == null) {
                borderMaskPaint = new Paint(borderPaint);
                borderMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            if (focusBitmap == null) {
                focusBitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.focus_bg);
            }
            if (focusPaint == null) {
                focusPaint = new Paint();
                focusPaint.setAntiAlias(true);
                focusPaint.setShader(new BitmapShader(focusBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            if (wipeBitmap == null) {
                wipeBitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.focus_wipe);
            }
            if (wipePaint == null) {
                wipePaint = new Paint();
                wipePaint.setShader(new BitmapShader(wipeBitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
            }
            if (overlayPaint == null) {
                overlayPaint = new Paint();
            }
            if (isMojo == null) {
                isMojo = Boolean.valueOf(OuyaFacade.getDeviceInfo(context).getDeviceEnum().equals(DeviceType.MOJO));
                return;
            }
            return;
        }
        throw new IllegalArgumentException("View must be non-null and have a context");
    }

    /**
     * Both paths limit the fill to the border stroke. Hardware canvases, unless isMojo, mask the
     * fill with a DST_IN stroke; other canvases draw the stroke and composite the fill over it in
     * an SRC_IN layer.
     */
    public void draw(Canvas canvas) {
        if (canvas.isHardwareAccelerated() && !isMojo.booleanValue()) {
            drawAccelerated(canvas);
        } else {
            drawSoftware(canvas);
        }
    }

    private void drawAccelerated(Canvas canvas) {
        canvas.saveLayer(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, null, 31);
        drawWipe(canvas);
        canvas.drawRect(this.bounds, borderMaskPaint);
        canvas.restore();
    }

    private void drawSoftware(Canvas canvas) {
        canvas.saveLayer(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, null, 31);
        canvas.drawRect(this.bounds, borderPaint);
        canvas.saveLayer(0.0f, 0.0f, (float) this.viewWidth, (float) this.viewHeight, layerPaint, 31);
        drawWipe(canvas);
        canvas.restore();
        canvas.restore();
    }

    private void drawWipe(Canvas canvas) {
        canvas.save();
        // With a tile width of 100 and backgroundPosition 0.25 the shift is -75 and the rect below
        // is 75 wider, so it still reaches viewWidth. Position 1 looks the same as position 0,
        // which makes the loop seamless.
        canvas.translate((this.backgroundPosition - 1.0f) * ((float) focusBitmap.getWidth()), 0.0f);
        canvas.drawRect(0.0f, 0.0f, ((float) this.viewWidth) + (((float) focusBitmap.getWidth()) * (1.0f - this.backgroundPosition)), (float) this.viewHeight, focusPaint);
        canvas.restore();
        if (this.wipeAnimator != null && this.wipeAnimator.isRunning() && wipeBuffer != null) {
            canvas.save();
            // At wipePosition 0 the buffer ends at the left edge. At 1 it starts at viewWidth when
            // the shared buffer was built for this height. With a view width of 300 and a buffer
            // width of 114, x runs from -114 to 300.
            canvas.translate((this.wipePosition * ((float) (this.viewWidth + this.wipeBufferWidth))) - ((float) wipeBuffer.getWidth()), 0.0f);
            canvas.drawBitmap(wipeBuffer, 0.0f, 0.0f, overlayPaint);
            canvas.restore();
        }
    }

    /**
     * Must be called before draw and start, because it sets bounds, the stripe geometry and the
     * wipe duration.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        updateDuration();
        // A half-stroke inset keeps the centred stroke inside the view: borderWidth 4 on a 300 by
        // 200 view gives bounds (2, 2, 298, 198).
        int selectionInset = borderWidth / 2;
        this.bounds.set(selectionInset, selectionInset, this.viewWidth - selectionInset, this.viewHeight - selectionInset);
        int bufferDepth = wipeBitmap.getWidth();
        // The stripe is turned 45 degrees, so it must span the diagonal of the height plus its
        // depth at each end. Height 100 and a 10 px wipe image give a half length of (141 + 20) /
        // 2 = 80 and a wipeBufferWidth of 14 + 100 = 114.
        int bufferHalfLength = (((int) (SQRT2 * ((double) height))) + (bufferDepth * 2)) / 2;
        this.wipeBufferWidth = ((int) (SQRT2 * ((double) bufferDepth))) + height;
        // The buffer is rebuilt only when missing or lower than this height. Otherwise
        // a buffer rendered for another instance's size is reused.
        if (wipeBuffer == null || height > wipeBuffer.getHeight()) {
            // Pre-render the diagonal wipe stripe into a shared buffer
            wipeBuffer = Bitmap.createBitmap(this.wipeBufferWidth, height, Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(wipeBuffer);
            bufferCanvas.save();
            bufferCanvas.translate((float) (height / 2), (float) (height / 2));
            bufferCanvas.rotate(45.0f);
            bufferCanvas.drawRect((float) (-bufferDepth), (float) (-bufferHalfLength), (float) bufferDepth, (float) bufferHalfLength, wipePaint);
            bufferCanvas.restore();
        }
    }

    /**
     * Ignored while running. Off the main thread it reposts itself to the view, so the animators
     * are only touched on the main thread; if the view is gone the call is dropped.
     */
    public void start() {
        if (this.idle) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                View view = this.viewRef.get();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            FocusAnimationHelper.this.start();
                        }
                    });
                }
            } else {
                ensureAnimators();
                // Cleared before the animators start, so their first setter calls reach
                // view.invalidate.
                this.idle = false;
                this.backgroundAnimator.start();
                this.wipeAnimator.start();
                invalidateView();
            }
        }
    }

    /**
     * idle is set before end(), so the final values that end() assigns cause no further redraw.
     */
    public void stop() {
        if (!this.idle) {
            ensureAnimators();
            this.idle = true;
            this.backgroundAnimator.end();
            this.wipeAnimator.end();
        }
    }

    /**
     * ObjectAnimator finds setBackgroundPosition and setWipePosition by these property names, so
     * those setters must stay public under these names.
     */
    private void ensureAnimators() {
        if (this.backgroundAnimator == null) {
            this.backgroundAnimator = ObjectAnimator.ofFloat(this, "backgroundPosition", new float[]{0.0f, 1.0f});
            this.backgroundAnimator.setInterpolator(new LinearInterpolator());
            this.backgroundAnimator.setDuration(1500);
            // Repeats indefinitely. The wipe animator gets no repeat count and plays one pass per
            // start.
            this.backgroundAnimator.setRepeatCount(-1);
        }
        if (this.wipeAnimator == null) {
            this.wipeAnimator = ObjectAnimator.ofFloat(this, "wipePosition", new float[]{0.0f, 1.0f});
            this.wipeAnimator.setInterpolator(new LinearInterpolator());
        }
        updateDuration();
    }

    /**
     * The duration in milliseconds is viewWidth / animWipeSpeed, at least 400. Width 1200 gives
     * 1200 at speed 1 and 600 at speed 2; width 300 gives 400. Nothing happens before
     * ensureAnimators creates the wipe animator.
     */
    private void updateDuration() {
        if (this.wipeAnimator != null) {
            this.wipeAnimator.setDuration((long) Math.max(((float) this.viewWidth) / this.animWipeSpeed, 400.0f));
        }
    }

    /**
     * Applied at the next setSize or start, since both of them reach updateDuration.
     */
    public void setAnimWipeSpeed(float speed) {
        this.animWipeSpeed = speed;
    }

    public void setBackgroundPosition(float value) {
        this.backgroundPosition = value;
        invalidateView();
    }

    public void setWipePosition(float value) {
        this.wipePosition = value;
        invalidateView();
    }

    /**
     * A collected view stops the animation. Otherwise the view redraws only while running, and
     * only while its window has focus or it belongs to an InputMethodService.
     */
    private void invalidateView() {
        View view = this.viewRef.get();
        if (view == null) {
            if (!this.idle) {
                stop();
            }
        } else if ((view.hasWindowFocus() || (view.getContext() instanceof InputMethodService)) && !this.idle) {
            view.invalidate();
        }
    }
}
