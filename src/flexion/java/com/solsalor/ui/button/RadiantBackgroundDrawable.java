/*
 * Draws the button background as a rectangle with its top-left and bottom-right corners cut,
 * filled and outlined with the paints for the current ButtonState, then overlays a press animation
 * clipped to that shape. State comes from an AtomicReference shared with the owning view and is
 * read on each draw; animationProgress is pushed in from 0 to 1 by the click animation, and the
 * style's ripple mode picks how that progress is shown. The paints are built once in the
 * constructor, and alpha and colour filters go to every one of them.
 */
package com.solsalor.ui.button;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Path.Op;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicReference;

class RadiantBackgroundDrawable extends Drawable {

    private final Paint enabledFillPaint;
    private final Paint enabledStrokePaint;
    private final Paint disabledFillPaint;
    private final Paint disabledStrokePaint;
    private final Paint clearPaint;
    private final Paint selectedFillPaint;
    private final Paint selectedStrokePaint;
    private final Paint notSelectedFillPaint;
    private final Paint notSelectedStrokePaint;
    private final Paint ripplePaint;
    private final ButtonStyle style;
    /**
     * Owned by the view; this drawable only reads it.
     */
    private final AtomicReference<ButtonState> state;
    /**
     * At 0 no overlay is drawn; the click animation moves it towards 1 and ClickAnimatorListener
     * sets it back to 0.
     */
    private float animationProgress = 0f;

    public RadiantBackgroundDrawable(ButtonStyle style, AtomicReference<ButtonState> state) {
        this.state = state;
        this.style = style;

        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.clearPaint.setStyle(Style.FILL);

        this.enabledFillPaint = new Paint();
        this.enabledFillPaint.setStyle(Style.FILL);
        this.enabledFillPaint.setColor(style.getEnabledFillColor());

        this.disabledFillPaint = new Paint();
        this.disabledFillPaint.setStyle(Style.FILL);
        this.disabledFillPaint.setColor(style.getDisabledFillColor());

        this.enabledStrokePaint = new Paint();
        this.enabledStrokePaint.setColor(style.getEnabledStrokeColor());
        this.enabledStrokePaint.setStyle(Paint.Style.STROKE);
        this.enabledStrokePaint.setStrokeWidth(style.getStrokeWidth());
        this.enabledStrokePaint.setAntiAlias(true);
        this.enabledStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.enabledStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.disabledStrokePaint = new Paint();
        this.disabledStrokePaint.setColor(style.getDisabledStrokeColor());
        this.disabledStrokePaint.setStyle(Paint.Style.STROKE);
        this.disabledStrokePaint.setStrokeWidth(style.getStrokeWidth());
        this.disabledStrokePaint.setAntiAlias(true);
        this.disabledStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.disabledStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.ripplePaint = new Paint();
        this.ripplePaint.setStyle(Style.FILL);
        this.ripplePaint.setColor(this.style.getPadding());

        // Selected uses the enabled fill and stroke colours; not-selected uses the disabled fill
        // with the enabled stroke colour.
        this.selectedFillPaint = new Paint();
        this.selectedFillPaint.setStyle(Style.FILL);
        this.selectedFillPaint.setColor(style.getEnabledFillColor());

        this.selectedStrokePaint = new Paint();
        this.selectedStrokePaint.setColor(style.getEnabledStrokeColor());
        this.selectedStrokePaint.setStyle(Paint.Style.STROKE);
        this.selectedStrokePaint.setStrokeWidth(style.getStrokeWidth());
        this.selectedStrokePaint.setAntiAlias(true);
        this.selectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.selectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.notSelectedFillPaint = new Paint();
        this.notSelectedFillPaint.setStyle(Style.FILL);
        this.notSelectedFillPaint.setColor(style.getDisabledFillColor());

        this.notSelectedStrokePaint = new Paint();
        this.notSelectedStrokePaint.setColor(style.getEnabledStrokeColor());
        this.notSelectedStrokePaint.setStyle(Paint.Style.STROKE);
        this.notSelectedStrokePaint.setStrokeWidth(style.getStrokeWidth());
        this.notSelectedStrokePaint.setAntiAlias(true);
        this.notSelectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.notSelectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Scales the shape horizontally by progress about x = 0, then shifts it right by the shape's
     * bound width times (1 - progress), so the overlay grows leftwards from the right side.
     * Example: 200 x 100 bounds with stroke 4 give a bound width of 192; at progress 0.5 the span
     * 4 to 196 becomes 2 to 98, then shifts by 96 to 98 to 194. Intersecting with the original
     * keeps the overlay inside the shape.
     */
    private void drawRightToLeft(Canvas canvas, Path clippedPath) {
        Matrix m = new Matrix();
        RectF oval = new RectF();
        clippedPath.computeBounds(oval,
                true);
        float w = oval.width();
        m.setScale(this.animationProgress, 1f);
        m.postTranslate(w * (1f - this.animationProgress), 0);
        Path maskPath = new Path();
        clippedPath.transform(m, maskPath);
        maskPath.setFillType(FillType.EVEN_ODD);
        maskPath.op(clippedPath, Op.INTERSECT);
        canvas.drawPath(maskPath, this.ripplePaint);
    }

    /**
     * Same scaling without the shift, so the overlay grows rightwards from the left; at 0.5 the
     * span 4 to 196 becomes 2 to 98.
     */
    private void drawLeftToRight(Canvas canvas, Path clippedPath) {
        Matrix m = new Matrix();
        m.setScale(this.animationProgress, 1f);
        Path maskPath = new Path();
        clippedPath.transform(m, maskPath);
        maskPath.setFillType(FillType.EVEN_ODD);
        maskPath.op(clippedPath, Op.INTERSECT);
        canvas.drawPath(maskPath, this.ripplePaint);

    }

    private void drawRipple(Canvas canvas, Path clippedPath) {
        // The clip stays in force until draw restores the canvas, so the circle is cut to the
        // shape's outline.
        canvas.clipPath(clippedPath);

        // Circle at the bounds' centre, with a radius of half of 1.1 times the larger side times
        // progress. Example: 200 x 100 at progress 1 gives 110, enough to reach the shape's
        // farthest uncut corners, about 106 px from the centre.
        canvas.drawCircle(
                getBounds().width() / 2f,
                getBounds().height() / 2f,
                Math.max(getBounds().width() * this.animationProgress, getBounds().height() * this.animationProgress) * 1.1f / 2f, this.ripplePaint);
    }

    private void drawInvertedRipple(Canvas canvas, Path clippedPath) {
        // The radius shrinks as progress rises: full size just after the start and 0 at progress
        // 1.
        float invertedProgress = 1f - this.animationProgress;

        canvas.clipPath(clippedPath);

        canvas.drawCircle(
                getBounds().width() / 2f,
                getBounds().height() / 2f,
                Math.max(getBounds().width() * invertedProgress, getBounds().height() * invertedProgress) * 1.1f / 2f, this.ripplePaint);
    }

    @Override
    public void draw(Canvas canvas) {

        // Saving here lets the ripple helpers clip freely; restoreToCount at the end drops the
        // clip so it cannot leak into later drawing on this canvas.
        int count = canvas.save();

        int strokeWidth = (int) this.enabledStrokePaint.getStrokeWidth();
        int xRightCutSize = getBounds().width() - strokeWidth;
        int yBottomRightCutSize = getBounds().height() - strokeWidth;
        // The corner cut is a quarter of the inset height. Example: 200 x 100 bounds with stroke 4
        // give a right edge of 196, a bottom of 96 and a cut of 24, so the outline runs (24,4),
        // (196,4), (196,72), (172,96), (4,96), (4,24).
        int xLeftCutSize = yBottomRightCutSize / 4;
        canvas.drawPaint(this.clearPaint);

        Path shape = new Path();

        // start top left
        shape.moveTo(xLeftCutSize, strokeWidth);
        // top right
        shape.lineTo(xRightCutSize, strokeWidth);

        // bottom right
        shape.lineTo(xRightCutSize, yBottomRightCutSize - xLeftCutSize);

        // bottom right, after the corner cut
        shape.lineTo(xRightCutSize - xLeftCutSize, yBottomRightCutSize);

        // bottom Left
        shape.lineTo(strokeWidth, yBottomRightCutSize);

        // top left
        shape.lineTo(strokeWidth, xLeftCutSize);

        shape.close();

        Paint fillPaint;
        Paint strokePaint;
        switch (this.state.get()) {
        case ENABLED:
            fillPaint = this.enabledFillPaint;
            strokePaint = this.enabledStrokePaint;
            break;
        case DISABLED:
            fillPaint = this.disabledFillPaint;
            strokePaint = this.disabledStrokePaint;
            break;
        case SELECTED:
            fillPaint = this.selectedFillPaint;
            strokePaint = this.selectedStrokePaint;
            break;
        case NOT_SELECTED:
            fillPaint = this.notSelectedFillPaint;
            strokePaint = this.notSelectedStrokePaint;
            break;
        default:
            fillPaint = null;
            strokePaint = null;
        }

        // Fill first, then stroke, so the outline sits on top of the fill.
        if (fillPaint != null) {
            canvas.drawPath(shape, fillPaint);
            canvas.drawPath(shape, strokePaint);
        }

        // Nothing is overlaid at progress 0, which is how ClickAnimatorListener's reset hides the
        // animation.
        if (this.animationProgress > 0f) {
            switch (this.style.getRippleMode()) {
            case RIPPLE:
                drawRipple(canvas, shape);
                break;
            case INVERTED_RIPPLE:
                drawInvertedRipple(canvas, shape);
                break;
            case LEFT_TO_RIGHT:
                drawLeftToRight(canvas, shape);
                break;
            case RIGHT_TO_LEFT:
                drawRightToLeft(canvas, shape);
                break;
            default:
                break;
            }
        }
        canvas.restoreToCount(count);
    }

    @Override
    public int getOpacity() {
        // Translucent because the cut corners and the stroke inset leave parts of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (this.style.isPressable()) {
            // The blur radius is the mean of width and height, e.g. 150 for 200 x 100, so it is
            // rebuilt whenever the bounds change.
            this.ripplePaint.setMaskFilter(new BlurMaskFilter((bounds.height() + bounds.width()) / 2f, BlurMaskFilter.Blur.INNER));
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.clearPaint.setAlpha(alpha);
        this.enabledFillPaint.setAlpha(alpha);
        this.enabledStrokePaint.setAlpha(alpha);
        this.disabledFillPaint.setAlpha(alpha);
        this.disabledStrokePaint.setAlpha(alpha);
        this.selectedFillPaint.setAlpha(alpha);
        this.selectedStrokePaint.setAlpha(alpha);
        this.notSelectedFillPaint.setAlpha(alpha);
        this.notSelectedStrokePaint.setAlpha(alpha);
        this.ripplePaint.setAlpha(alpha);
    }

    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.clearPaint.setColorFilter(cf);
        this.enabledFillPaint.setColorFilter(cf);
        this.enabledStrokePaint.setColorFilter(cf);
        this.disabledFillPaint.setColorFilter(cf);
        this.disabledStrokePaint.setColorFilter(cf);
        this.selectedFillPaint.setColorFilter(cf);
        this.selectedStrokePaint.setColorFilter(cf);
        this.notSelectedFillPaint.setColorFilter(cf);
        this.notSelectedStrokePaint.setColorFilter(cf);
        this.ripplePaint.setColorFilter(cf);
    }

}
