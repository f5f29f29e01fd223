/*
 * Keeps the bitmap, the crop mode and the crop frame in bitmap pixels. Each draw and each touch
 * recompute the scale and offsets that fit the bitmap in the view, converting touches to bitmap
 * pixels and the frame to view pixels. A new bitmap or mode refits the largest centred frame of
 * the mode's ratio, and a mode change animates mShown from the old frame to the new one. Drags
 * move or resize mFrame directly within the bitmap, and startCrop cuts a copy of the frame on a
 * worker thread.
 */
package evnorio.glitchphotovideoeffect.ratiocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.OutputStream;

import it.sephiroth.android.library.easing.Cubic;

/**
 * Shows a bitmap fitted inside the view with a crop frame over it. The frame is kept in bitmap
 * pixels, so it is right before layout and the crop is cut at the bitmap's own resolution.
 */
public class Daksh_CropImageView extends ImageView
{
    /**
     * w:h is the frame's ratio; 0:0 takes the image's own ratio (FREE then resizes at any ratio).
     */
    public enum CropMode
    {
        /**
         * CIRCLE is 1:1, so its frame is square and the circle is applied only when drawing and
         * cutting.
         */
        FIT_IMAGE(0, 0), FREE(0, 0), SQUARE(1, 1), CIRCLE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3),
        RATIO_9_16(9, 16), RATIO_16_9(16, 9), RATIO_27_1(27, 1);

        final int w, h;

        CropMode(int w, int h)
        {
            this.w = w;
            this.h = h;
        }
    }

    public enum RotateMode { ROTATE_90D, ROTATE_M90D }

    private Bitmap mBitmap;
    private CropMode mMode = CropMode.FREE;
    // mFrame is the crop; mShown is the frame drawn, which moves from mFrom to mFrame while animated.
    private final RectF mFrame = new RectF(), mShown = new RectF(), mFrom = new RectF();
    /**
     * Bitmap filtering smooths the bitmap when onDraw scales it into the view.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * mDim shades everything outside the frame with translucent black. mBorder outlines the frame
     * with a 2dp white stroke.
     */
    private final Paint mDim = new Paint(Paint.ANTI_ALIAS_FLAG), mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AnimationDriver mDriver;
    /**
     * mScale, mLeft and mTop are set by fitImage before each use. mLastX and mLastY hold the
     * previous touch in bitmap pixels.
     */
    private float mScale, mLeft, mTop, mLastX, mLastY;
    // -1: no drag, 4: moving the frame, 0..3: resizing by a corner (bit 0 right, bit 1 bottom).
    private int mDrag = -1;

    public Daksh_CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mDim.setColor(0xAA000000);
        mBorder.setColor(0xFFFFFFFF);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        final Cubic ease = new Cubic();
        // Progress t goes through Cubic.easeOut with begin 0, change 1 and duration 1. For
        // example, t=0.2 gives (0.2-1)³+1 = 0.488.
        mDriver = new ValueAnimationDriver(t -> (float) ease.easeOut(t, 0, 1, 1));
        mDriver.setListener(new AnimationListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onUpdate(float p)
            {
                // Each edge moves linearly by the eased fraction. For example, a left edge going
                // from 0 to 100 sits at 48.8 when p=0.488.
                mShown.set(mFrom.left + (mFrame.left - mFrom.left) * p, mFrom.top + (mFrame.top - mFrom.top) * p,
                        mFrom.right + (mFrame.right - mFrom.right) * p, mFrom.bottom + (mFrame.bottom - mFrom.bottom) * p);
                invalidate();
            }

            @Override
            public void onEnd()
            {
                // Snaps exactly to mFrame so no rounding from the last update remains.
                mShown.set(mFrame);
                invalidate();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // The drawable stays a BitmapDrawable of mBitmap: the fragment's flip reads it back.
        super.setImageBitmap(bm);
        // A new bitmap resets the frame without animation.
        mBitmap = bm;
        fitFrame(false);
    }

    public Bitmap getImageBitmap()
    {
        return mBitmap;
    }

    public void setCropMode(CropMode mode)
    {
        mMode = mode;
        fitFrame(true);
    }

    public void rotateImage(RotateMode mode)
    {
        Matrix matrix = new Matrix();
        // Rotating by ±90 swaps width and height, and setImageBitmap then refits the frame to the
        // new shape.
        matrix.postRotate(mode == RotateMode.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /**
     * Puts the largest frame of the current mode in the image's centre.
     */
    private void fitFrame(boolean animate)
    {
        // With no bitmap yet, for example when setCropMode runs first, the frame is left as it is.
        if (mBitmap == null) return;
        float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // For a 400x300 bitmap at 16:9, w=min(400, 533.3)=400 and h=225, giving the frame (0,
        // 37.5, 400, 262.5). At 9:16, w=min(400, 168.75) and h=300.
        float r = ratio(), w = Math.min(bw, bh * r), h = w / r;
        // Starting from the frame being drawn lets an interrupted animation continue smoothly from
        // where it stopped.
        mFrom.set(mShown);
        mFrame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        if (animate) mDriver.start(150);
        else mShown.set(mFrame);
        invalidate();
    }

    private float ratio()
    {
        // FIT_IMAGE and FREE, both 0:0, use the bitmap's own ratio.
        return mMode.w == 0 ? mBitmap.getWidth() / (float) mBitmap.getHeight() : mMode.w / (float) mMode.h;
    }

    private void fitImage()
    {
        float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // The smaller scale makes the whole bitmap fit, centred. For example, a 1080x1500 view and
        // a 400x300 bitmap give scale 2.7, left 0 and top 345.
        mScale = Math.min(getWidth() / bw, getHeight() / bh);
        mLeft = (getWidth() - bw * mScale) / 2;
        mTop = (getHeight() - bh * mScale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mBitmap == null) return;
        // Recomputing the fit on every draw follows any change in the view's size.
        fitImage();
        float s = mScale;
        RectF image = new RectF(mLeft, mTop, mLeft + mBitmap.getWidth() * s, mTop + mBitmap.getHeight() * s);
        RectF f = new RectF(mLeft + mShown.left * s, mTop + mShown.top * s, mLeft + mShown.right * s, mTop + mShown.bottom * s);
        canvas.drawBitmap(mBitmap, null, image, mPaint);
        Path outside = new Path();
        // With EVEN_ODD, the area inside both the image and the frame is covered twice and left
        // unfilled, so only the outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (mMode == CropMode.CIRCLE) outside.addOval(f, Path.Direction.CW);
        else outside.addRect(f, Path.Direction.CW);
        canvas.drawPath(outside, mDim);
        if (mMode == CropMode.CIRCLE) canvas.drawOval(f, mBorder);
        else canvas.drawRect(f, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mBitmap == null) return false;
        fitImage();
        // Converts the touch into bitmap pixels, matching mFrame's coordinates.
        float x = (event.getX() - mLeft) / mScale, y = (event.getY() - mTop) / mScale;
        float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        RectF f = mFrame;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDriver.stop();
                // The grab distance is 24dp converted to bitmap pixels. For example, density 3 and
                // scale 2.7 give about 26.7.
                float near = 24 * getResources().getDisplayMetrics().density / mScale;
                // Corners are tested after the inside check, so a corner within reach wins, even
                // just outside the frame. When corners overlap in a small frame, the highest index
                // wins.
                mDrag = f.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++)
                {
                    if (Math.abs(x - ((i & 1) == 0 ? f.left : f.right)) < near && Math.abs(y - ((i & 2) == 0 ? f.top : f.bottom)) < near)
                    {
                        mDrag = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 4)
                {
                    // The second offset pushes the frame back inside the bitmap. For example, a
                    // left edge at -5 shifts by +5.
                    f.offset(x - mLastX, y - mLastY);
                    f.offset(Math.max(-f.left, 0) + Math.min(bw - f.right, 0), Math.max(-f.top, 0) + Math.min(bh - f.bottom, 0));
                }
                else if (mDrag >= 0)
                {
                    // The opposite corner stays put; the frame grows from it towards the finger.
                    boolean right = (mDrag & 1) != 0, bottom = (mDrag & 2) != 0;
                    // The anchor is the corner opposite the dragged one.
                    float ax = right ? f.left : f.right, ay = bottom ? f.top : f.bottom;
                    // The minimum side is 48dp in bitmap pixels.
                    float min = 48 * getResources().getDisplayMetrics().density / mScale;
                    // The size is clamped below by min and then above by the room left to the
                    // bitmap's edge. Because the edge clamp comes last, near an edge the size can
                    // drop under min. For example, with ax=100 and bw=400, w is at most 300.
                    float w = Math.min(Math.max(right ? x - ax : ax - x, min), right ? bw - ax : ax);
                    float h = Math.min(Math.max(bottom ? y - ay : ay - y, min), bottom ? bh - ay : ay);
                    if (mMode != CropMode.FREE)
                    {
                        float r = ratio();
                        // Keeping the ratio shrinks the longer side, so the frame stays within the
                        // limits just applied. For example, r=1 with w=200 and h=150 gives w=150.
                        if (w / h > r) w = h * r;
                        else h = w / r;
                    }
                    f.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
                }
                // The driver was stopped on touch-down, so the drawn frame follows the finger
                // directly.
                mShown.set(f);
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag.
                mDrag = -1;
        }
        // The last position is stored on every event so the next move's delta is in bitmap pixels.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Cuts the frame out of the bitmap off the UI thread, then writes it to saveUri (PNG in
     * CIRCLE, JPEG otherwise). onSaved or, on a failure, both onFinished come on the UI thread.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback)
    {
        // The bitmap, the frame and the mode are copied on the calling thread, so later edits on
        // screen do not change this crop.
        final Bitmap source = mBitmap;
        final RectF f = new RectF(mFrame);
        final boolean circle = mMode == CropMode.CIRCLE;
        new Thread(() ->
        {
            try
            {
                // Edges are rounded separately. For example, 37.5 and 262.5 round to 38 and 263,
                // giving h=225.
                int l = Math.round(f.left), t = Math.round(f.top), w = Math.round(f.right) - l, h = Math.round(f.bottom) - t;
                int[] px = new int[w * h];
                source.getPixels(px, 0, w, l, t, w, h);
                if (circle)
                {
                    // Clears the pixels whose centre lies outside the frame's circle.
                    for (int i = 0; i < px.length; i++)
                    {
                        // dx and dy are each pixel centre's offset from the middle, in fractions
                        // of the width and height. Beyond 0.25 the pixel lies outside the
                        // inscribed ellipse. For example, with w=h=10, pixel 0 gives 0.405 and is
                        // cleared.
                        float dx = (i % w + 0.5f) / w - 0.5f, dy = (i / w + 0.5f) / h - 0.5f;
                        // A value of 0 is fully transparent, which the PNG output keeps.
                        if (dx * dx + dy * dy > 0.25f) px[i] = 0;
                    }
                }
                Bitmap cropped = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
                // onCropped runs on the worker thread, not posted to the UI thread.
                cropCallback.onCropped(cropped);
                OutputStream out = getContext().getContentResolver().openOutputStream(saveUri);
                cropped.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // View.post hands the callback to the UI thread.
                post(() -> saveCallback.onSaved(saveUri));
            }
            catch (Exception e)
            {
                // Any exception here, including one thrown by onCropped, leads to both onFinished
                // calls.
                CropLogger.logError("startCrop", e);
                post(() ->
                {
                    cropCallback.onFinished();
                    saveCallback.onFinished();
                });
            }
        }).start();
    }
}
