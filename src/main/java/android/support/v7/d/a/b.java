/*
 * Draws a three-bar icon that morphs into an arrow as a_3 moves from 0 to 1. The constructor
 * copies colour, thickness, gap, sizes and the spin flag from the theme's styled attributes into
 * the paint and fields. draw() rebuilds one shared Path from those values on every call, centres
 * it in the bounds and rotates the canvas based on layout direction, the spin flag and the flip
 * flag set through a(). Alpha and colour filter change the same paint, so they apply to every
 * stroke.
 */
package android.support.v7.d.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class b extends Drawable
{
    // Interpolation factor between the bars and the arrow shape
    public float a_3;
    /**
     * One stroke paint for all three segments; its stroke width also sets the bar spacing in
     * draw().
     */
    private final Paint b = new Paint();
    /**
     * Rewound and refilled on every draw instead of allocating a new Path.
     */
    private final Path i_2 = new Path();
    /**
     * Half the thickness projected at 45 degrees, e.g. thickness 4 gives about 1.41; pulls the
     * arrow's ends inward.
     */
    private float l;
    private boolean k = false;
    private boolean h;
    private float g;
    private final int j_2;
    /**
     * Only ever set here, so draw() always takes its default branch.
     */
    private int m = 2;
    /**
     * Bar length (e), arrow-head side (d) and shaft length (f); draw() blends between them using
     * a_3.
     */
    private float e;
    private float d;
    private float f;
    
    private static final float c = (float)Math.toRadians(45.0);
    
    public b(Context context)
    {
        this.b.setStyle(Paint.Style.STROKE);
        this.b.setStrokeJoin(Paint.Join.MITER);
        this.b.setStrokeCap(Paint.Cap.BUTT);
        this.b.setAntiAlias(true);
        // Resolves attributes through the theme's drawerArrowStyle, falling back to the base
        // style; the array is recycled at the end.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, android.support.v7.appcompat.R.styleable.DrawerArrowToggle, android.support.v7.appcompat.R.attr.drawerArrowStyle, android.support.v7.appcompat.R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = typedArray.getColor(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_color, 0);
        // Each block updates and redraws only when the themed value differs from the current one.
        if(color != this.b.getColor()) {
            this.b.setColor(color);
            invalidateSelf();
        }
        float thickness = typedArray.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_thickness, 0.0f);
        if(this.b.getStrokeWidth() != thickness) {
            this.b.setStrokeWidth(thickness);
            this.l = (float)(thickness / 2.0f * Math.cos(c));
            invalidateSelf();
        }
        boolean spinBars = typedArray.getBoolean(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_spinBars, true);
        if(this.h != spinBars) {
            this.h = spinBars;
            invalidateSelf();
        }
        // Rounded to whole pixels, like bar and head length below; the shaft length is not
        // rounded.
        float gapBetweenBars = Math.round(typedArray.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f));
        if(gapBetweenBars != this.g) {
            this.g = gapBetweenBars;
            invalidateSelf();
        }
        // Used as both intrinsic width and height.
        this.j_2 = typedArray.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.e = Math.round(typedArray.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.d = Math.round(typedArray.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.f = typedArray.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        typedArray.recycle();
    }

    /**
     * Redraws only on change; in draw() the flag reverses the spin direction.
     */
    public final void a(boolean flipped) {
        if(this.k != flipped) {
            this.k = flipped;
            invalidateSelf();
        }
    }

    @Override
    public final void draw(Canvas canvas){
        Rect bounds = this.getBounds();
        int rd = this.m;
        boolean flipped = this.k;
        boolean canStart;
        // Because m stays 2, canStart ends up true only for a right-to-left layout.
        switch(rd){
            case 0:
                canStart = false;
                break;
            case 1:
                canStart = true;
                break;
            case 3:
                canStart = android.support.v4.graphics.drawable.DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
                break;
            default:
                canStart = android.support.v4.graphics.drawable.DrawableCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        }

        // Diagonal of a d-by-d square: d = 8 gives about 11.31.
        float endValue = (float)Math.sqrt(this.d * this.d * 2.0f);
        // Linear blends from the bar values at a_3 = 0 to the arrow values at 1, e.g. e = 18,
        // endValue = 11.31, a_3 = 0.5 gives arrowEnd of about 14.66.
        float arrowEnd = this.e + (endValue - this.e) * this.a_3;
        float middleBare = this.e + (this.f - this.e) * this.a_3;
        float arrowIndent = Math.round(0.0f + (this.l - 0.0f) * this.a_3);
        float arrowAngle = 0.0f + (c - 0.0f) * this.a_3;
        // Rotation spans 180 degrees: with canStart from 0 to 180, otherwise from -180 to 0.
        float startRotation = canStart?0.0f:-180.0f;
        float endRotation = (canStart?180.0f:0.0f) - startRotation;
        float rotationAngle = ((endRotation) * this.a_3 + startRotation);

        float arrowWidth = Math.round(arrowEnd * Math.cos(arrowAngle));
        float arrowSize = Math.round(arrowEnd * Math.sin(arrowAngle));

        this.i_2.rewind();
        float biggerGapBetweenBars = this.g + this.b.getStrokeWidth();
        // Offset of the outer segments, from gap plus stroke at a_3 = 0 to -l at 1; g 3, stroke 2,
        // l 0.71, a_3 0.5 gives about 2.15.
        float topBottomArrowSize = biggerGapBetweenBars + (-this.l - biggerGapBetweenBars) * this.a_3;
        float topBottomBarOffset = topBottomArrowSize;
        // Reused as the shape's left x, centring the middle bar on x = 0.
        topBottomArrowSize = -middleBare / 2.0f;

        this.i_2.moveTo(topBottomArrowSize + arrowIndent, 0.0f);
        this.i_2.rLineTo(middleBare - arrowIndent * 2.0f, 0.0f);
        this.i_2.moveTo(topBottomArrowSize, topBottomBarOffset);
        this.i_2.rLineTo(arrowWidth, arrowSize);
        this.i_2.moveTo(topBottomArrowSize, -topBottomBarOffset);
        this.i_2.rLineTo(arrowWidth, -arrowSize);
        this.i_2.close();
        canvas.save();
        // From here the variable holds the bare stroke width.
        biggerGapBetweenBars = this.b.getStrokeWidth();
        // Could be negative!
        topBottomArrowSize = bounds.height() - 3.0f * biggerGapBetweenBars - this.g * 2.0f;
        // Integer division then doubling gives an even value: height 24, stroke 2, gap 3 gives 12
        // then 6, and adding 3 + 3 next centres the shape at y = 12.
        float bottomBoundArrowSize = (float)((int)topBottomArrowSize / 4 * 2);

        float bottomArrowEdge = (float)(bottomBoundArrowSize + (biggerGapBetweenBars * 1.5 + this.g));
        canvas.translate(bounds.centerX(), bottomArrowEdge);
        // With spinning, the sign flips when exactly one of canStart and the flip flag holds;
        // otherwise canStart only mirrors the shape.
        if(this.h) {
            canvas.rotate((canStart ^ flipped?-1:1) * rotationAngle);
        } else if(canStart) {
            canvas.rotate(180.0f);
        }

        canvas.drawPath(this.i_2, this.b);
        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.j_2;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.j_2;
    }

    @Override
    public final int getOpacity() {
        // Translucent, because the stroke is anti-aliased and the alpha is
        // adjustable.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        if(alpha != this.b.getAlpha()) {
            this.b.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.b.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
