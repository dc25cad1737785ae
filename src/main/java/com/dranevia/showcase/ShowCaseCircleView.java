/*
 * Draws a full-screen dimmed overlay on an Activity's decor view, with a transparent circle cut
 * over a target view, a ShowCaseContentView message panel and a pointer image placed around it.
 * The constructor records the target's window rectangle and registers a global-layout listener. On
 * each layout pass the listener runs computeMessagePoint, which picks the panel's side and clamps
 * its position, then setMessageLocation moves the panel, then the rectangle is refreshed. show()
 * attaches the view to the decor view and fades it in, and onDraw rebuilds the overlay bitmap and
 * repositions the pointer on every frame. A touch-down dismisses according to the DismissType.
 * dismiss() detaches the view, notifies the listener and drops drawing state, while recycle()
 * clears every held reference.
 */
package com.dranevia.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.R;

public class ShowCaseCircleView extends FrameLayout {

    /**
     * Only center is tested in computeMessagePoint; auto, and a gravity still null because
     * setGravity was never called, both take the right-aligned branch.
     */
    public enum Gravity {
        auto, center
    }

    /**
     * Read by onTouchEvent on each touch-down. outside dismisses when the touch misses the message
     * panel, anywhere always dismisses, and targetView clicks the target and dismisses only when
     * the touch lands inside targetRect.
     */
    public enum DismissType {
        outside, anywhere, targetView
    }

    /**
     * Gap between target and panel in dp, multiplied by density in computeMessagePoint, so at
     * density 2 the gap is 60 px.
     */
    private final float spacing = 30;
    private int messageX = 0, messageY = 0;

    /**
     * Set the duration of the animator
     */
    private int animationDuration = 400;
    private View targetView;

    private ShowCaseContentView contentView;
    /**
     * this flag indicates whether placing message above or below the circle
     */
    private boolean placedAbove;
    private Gravity gravity;
    /**
     * Target bounds in window coordinates, set in the constructor and refreshed on every layout
     * pass; it gives the circle centre, the pointer anchor and the targetView dismiss hit area.
     */
    private RectF targetRect;
    /**
     * The dim layer and the cleared circle are composed in this off-screen bitmap, so the CLEAR
     * mode erases only overlay pixels before the result is drawn onto the view's canvas.
     */
    private Bitmap overlayBitmap;

    private Canvas overlayCanvas;
    /**
     * In case of auto dismiss this will dismiss exactly when clicked inside
     * outside or any where in the view
     */
    private DismissType dismissType;
    private DismissListener dismissListener;


    /**
     * Bitmap drawing mBitmapPaint
     */
    private Paint bitmapPaint = new Paint();

    /**
     * Variable controls the visibility of the view
     */
    private boolean showing;
    private Animation fadeInAnimation;
    private AnimationSet animationSet;

    /**
     * Radius of the cut-out circle and vertical offset of the pointer image
     */
    private int circleRadius, verticalOffset;

    /**
     * Mask mBackgroundPaint
     */
    private Paint backgroundPaint = new Paint();
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Given to circlePaint so drawing the circle sets overlay pixels to transparent instead of
     * painting a colour.
     */
    private Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);


    /**
     * Density of this context's display, used for spacing and the pointer offset; dpToPx reads the
     * system display metrics instead.
     */
    private float density;
    /**
     * Compared case-insensitively in onDraw with left, right, center and center_swipe; the empty
     * default and any other value fall to the last branch.
     */
    private String viewAlignType = "";
    private ImageView pointerImage;
    /**
     * Divisor applied to the target's diagonal to get the circle radius; the default 2 gives a
     * circle through the target's corners.
     */
    private int circleReduceSize = 2;
    /**
     * Compared case-insensitively with TOP and BOTTOM in computeMessagePoint; any other value,
     * including the empty default, picks the side from the target's height on screen.
     */
    private String viewPosition = "";
    /**
     * Kept so dismiss can unregister the same listener instance that the constructor added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    public ShowCaseCircleView(Context context, View view) {
        super(context);
        // Perform initialization
        setWillNotDraw(false);
        // Stays hidden until show() makes it visible.
        setVisibility(View.GONE);
        targetView = view;
        density = context.getResources().getDisplayMetrics().density;

        int[] location = new int[2];
        targetView.getLocationInWindow(location);

        targetRect = new RectF(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());

        contentView = new ShowCaseContentView(getContext());
        int padding = (int) (5 * density);
        contentView.setPadding(padding, padding, padding, padding);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(contentView, params);

        try {
            // Put message, default positioning
            setMessageLocation(computeMessagePoint());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Register listener to reposition the message when layout changes
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (targetView != null) {
                    try {
                        setMessageLocation(computeMessagePoint());
                        int[] location = new int[2];
                        targetView.getLocationInWindow(location);
                        targetRect = new RectF(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }

        });

        pointerImage = new ImageView(getContext());
        // The pointer has a fixed size of 100 by 100 dp; onDraw only moves it and swaps its
        // drawable.
        LinearLayout.LayoutParams pointerParms = new LinearLayout.LayoutParams(dpToPx(100), dpToPx(100));
        pointerImage.setLayoutParams(pointerParms);
        addView(pointerImage);

    }

    /**
     * Check whether the device is not in portrait mode
     *
     * @return will return true if the device orientation is not portrait
     */
    private boolean isLandscape() {
        return (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Returns the navigation bar height
     *
     * @return the navigation bar height, 0 if the resource is missing
     */
    private int getNavigationBarSize() {
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Bounds are inclusive and use screen coordinates: a view at (100, 200) sized 50 by 40 matches
     * x from 100 to 150 and y from 200 to 240, edges included.
     */
    private boolean isTouchInside(View view, float touchX, float touchY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        return touchX >= viewX &&
                touchX <= viewX + viewWidth &&
                touchY >= viewY &&
                touchY <= viewY + viewHeight;
    }

    /**
     * Works out the panel's top-left corner from targetRect and the panel's measured size. It also
     * sets placedAbove, which setMessageLocation and onDraw read afterwards.
     */
    private Point computeMessagePoint() {
        if (gravity == Gravity.center) {
            // Centres the panel on the target: left 100, panel width 200 and target width 40 give
            // 100 - 100 + 20 = 20. Both halves use integer division.
            messageX = (int) (targetRect.left - (contentView.getWidth() / 2) + (targetView.getWidth() / 2));
        } else {
            // Otherwise the panel's right edge lines up with the target's right edge.
            messageX = (int) targetRect.right - contentView.getWidth();
        }

        // Adjust for landscape mode
        if (isLandscape()) {
            messageX -= getNavigationBarSize();
        }

        // The right-edge clamp runs first, so a panel wider than this view ends up at x 0.
        if ((messageX + contentView.getWidth()) > this.getWidth()) {
            messageX = this.getWidth() - contentView.getWidth();
        }
        if (messageX < 0) {
            messageX = 0;
        }

        // If not set, determine position based on available space
        if (viewPosition.equalsIgnoreCase("TOP")) {
            placedAbove = true;
            messageY = (int) (targetRect.top + targetView.getHeight() + spacing * density);
        } else if (viewPosition.equalsIgnoreCase("BOTTOM")) {
            placedAbove = false;
            messageY = (int) (targetRect.top - contentView.getHeight() - spacing * density);
        } else {
            // Example with density 2 and view height 1000: a target top of 500 gives 560 > 500, so
            // the panel goes above, at 500 minus its height minus 60.
            if (targetRect.top + spacing * density > getHeight() / 2) {
                // Place above
                placedAbove = false;
                messageY = (int) (targetRect.top - contentView.getHeight() - spacing * density);
            } else {
                // Place below
                placedAbove = true;
                messageY = (int) (targetRect.top + targetView.getHeight() + spacing * density);
            }
        }

        // Only the top edge is clamped; nothing keeps the panel above the bottom of the view.
        if (messageY < 0) {
            messageY = 0;
        }

        return new Point(messageX, messageY);
    }

    /**
     * Unlike dismiss, this also clears contentView, targetRect, the listener and clearMode and
     * removes all children. It does not detach the view or unregister the layout listener, which
     * removes itself on its next pass because targetView is null.
     */
    public void recycle() {
        this.invalidate();
        if (overlayCanvas != null) {
            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayCanvas = null;
        }
        if (backgroundPaint != null) {
            backgroundPaint.clearShadowLayer();
            backgroundPaint.setAntiAlias(false);
            backgroundPaint.setColor(0);
            backgroundPaint = null;
        }
        if (circlePaint != null) {
            circlePaint.clearShadowLayer();
            circlePaint.setAntiAlias(false);
            circlePaint.setXfermode(null);
            circlePaint.setColor(0);
            circlePaint = null;
        }

        if (bitmapPaint != null) {
            bitmapPaint.setColor(0);
            bitmapPaint.clearShadowLayer();
            bitmapPaint = null;
        }

        if (overlayBitmap != null) {
            overlayBitmap.eraseColor(0);
            overlayBitmap = null;
        }

        if (pointerImage != null)

        {
            pointerImage.invalidate();
            pointerImage.setImageDrawable(null);
            pointerImage = null;
        }

        if (contentView != null)

        {
            contentView.recycle();
            contentView = null;
        }

        if (targetView != null)

        {
            targetView = null;
        }

        if (animationSet != null)

        {
            animationSet.cancel();
            animationSet = null;
        }

        if (fadeInAnimation != null)

        {
            fadeInAnimation.cancel();
            fadeInAnimation = null;
        }

        if (targetRect != null)

        {
            targetRect = null;
        }


        if (dismissListener != null)

        {
            dismissListener = null;
        }

        if (clearMode != null)

        {
            clearMode = null;
        }

        if (getContext() != null)

        {
            removeAllViews();
        }

    }

    /**
     * The layout listener is unregistered before detaching so that no later pass can touch the
     * fields cleared below. The context must be the Activity that show() attached to.
     */
    public void dismiss() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        ((ViewGroup) ((Activity) this.getContext()).getWindow().getDecorView()).removeView(this);
        showing = false;
        if (dismissListener != null) {
            // The listener is called before targetView is set to null, so it receives the target
            // view.
            dismissListener.onDismiss(targetView);

        }
        this.invalidate();
        if (overlayCanvas != null) {
            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayCanvas = null;
        }
        if (backgroundPaint != null) {
            backgroundPaint.clearShadowLayer();
            backgroundPaint.setAntiAlias(false);
            backgroundPaint.setColor(0);
            backgroundPaint = null;
        }
        if (circlePaint != null) {
            circlePaint.clearShadowLayer();
            circlePaint.setAntiAlias(false);
            circlePaint.setXfermode(null);
            circlePaint.setColor(0);
            circlePaint = null;
        }
        if (bitmapPaint != null) {
            bitmapPaint.setColor(0);
            bitmapPaint.clearShadowLayer();
            bitmapPaint = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.eraseColor(0);
            overlayBitmap = null;
        }
        if (pointerImage != null) {
            pointerImage.invalidate();
            pointerImage.setImageDrawable(null);
            pointerImage = null;
        }
        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
        }

        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
            fadeInAnimation = null;
        }

        if (targetView != null) {
            targetView = null;
        }
    }


    /**
     * Uses the system display density: 100 dp at density 2.5 gives 250 px, with the fraction
     * truncated.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds this view full-size to the Activity's decor view, so it sits above the whole window
     * content. The context must be an Activity, or the cast fails.
     */
    public void show() {

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The view is not clickable, but onTouchEvent still consumes every touch-down, so the
        // content underneath gets none of those gestures.
        this.setClickable(false);
        ((ViewGroup) ((Activity) this.getContext()).getWindow().getDecorView())
                .addView(this);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(animationDuration);
        // With false, each child keeps its own interpolator, so the fade uses the decelerate curve
        // set above.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeInAnimation);
        setVisibility(VISIBLE);
        // The set is attached rather than started directly; the view runs it when drawing begins,
        // fading from alpha 0 to 1 over animationDuration milliseconds.
        this.setAnimation(animationSet);
        showing = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        try {
            if (targetView == null || !isShowing())
                return;
            // Resources from the previous frame are dropped before new ones are made for the
            // current canvas size.
            if (overlayBitmap != null) {
                overlayBitmap.eraseColor(0);
                overlayBitmap = null;
            }
            if (overlayCanvas != null) {
                overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                overlayCanvas = null;
                pointerImage.invalidate();
                pointerImage.setImageDrawable(null);
                this.invalidate();
            }
            overlayBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);

            if (targetView != null) {
                int[] location = new int[2];
                targetView.getLocationInWindow(location);

                final double distance = Math.hypot(targetView.getWidth(), targetView.getHeight());
                // Radius is the diagonal divided by circleReduceSize: a target of 80 by 60 has a
                // diagonal of 100, giving 50 with the default 2.
                circleRadius = ((int) (distance / circleReduceSize)) * 1;
            }

            if (backgroundPaint != null) {
                backgroundPaint.clearShadowLayer();
                backgroundPaint.setAntiAlias(false);
                backgroundPaint.setColor(0);
                backgroundPaint = null;
            }
            backgroundPaint = new Paint();
            backgroundPaint.setColor(0xdd000000);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            // Covers the whole clip area, and the circle is then erased from that cover.
            overlayCanvas.drawRect(canvas.getClipBounds(), backgroundPaint);

            // At density 2 the pointer sits 30 px below the target's bottom when placedAbove is
            // set, or 30 px above its top when it is not.
            verticalOffset = (int) ((placedAbove ? 15 : -15) * density);
            float y = (placedAbove ? targetRect.bottom : targetRect.top) + verticalOffset;
            // Horizontal centre of targetRect, used as the pointer anchor when placedAbove is set.
            float x = (targetRect.right / 2) + (targetRect.left / 2);

            // When the panel sits above the target, the pointer is placed from targetView.getX and
            // getY, which are relative to the target's parent rather than the window.
            if (!placedAbove) {

                if (viewAlignType.equalsIgnoreCase("left")) {
                    pointerImage.setX(targetView.getX() + dpToPx(40));
                    pointerImage.setY(targetView.getY() - dpToPx(50));
                    pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_bottom_left_hand));
                } else if (viewAlignType.equalsIgnoreCase("right")) {
                    pointerImage.setX(targetView.getX() - dpToPx(55));
                    pointerImage.setY(targetView.getY() - dpToPx(50));
                    pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_bottom_right_hand));

                } else if (viewAlignType.equalsIgnoreCase("center")) {
                    pointerImage.setX(targetView.getX());
                    pointerImage.setY(targetView.getY() + dpToPx(20));
                    pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_bottom_hand));
                } else {
                    pointerImage.setX(targetView.getX());
                    pointerImage.setY(targetView.getY() + dpToPx(20));
                    pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_bottom_hand));
                }
            } else {

                if (placedAbove) {
                    if (viewAlignType.equalsIgnoreCase("left")) {
                        // When placedAbove is set, the pointer is placed from the window-based x
                        // and y computed above.
                        pointerImage.setX(x);
                        pointerImage.setY(y);
                        pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_top_left_hand));
                    } else if (viewAlignType.equalsIgnoreCase("right")) {
                        pointerImage.setX(x - dpToPx(50));
                        pointerImage.setY(y);
                        pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_top_right_hand));

                    } else if (viewAlignType.equalsIgnoreCase("center")) {
                        pointerImage.setX(x - dpToPx(20));
                        pointerImage.setY(y);
                        pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_top_center_hand));
                    } else if (viewAlignType.equalsIgnoreCase("center_swipe")) {
                        pointerImage.setX(x - dpToPx(20));
                        pointerImage.setY(y);
                        pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_tophorizontal_center_hand));
                    } else {
                        pointerImage.setX(x);
                        pointerImage.setY(y);
                        pointerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.otc_showcase_top_right_hand));
                    }
                }
            }
            if (circlePaint != null) {
                circlePaint.clearShadowLayer();
                circlePaint.setAntiAlias(false);
                circlePaint.setXfermode(null);
                circlePaint.setColor(0);
                circlePaint = null;
            }
            // A fresh anti-aliased paint with the CLEAR mode erases a smooth-edged circle at the
            // target's centre.
            circlePaint = new Paint();
            circlePaint.setXfermode(clearMode);
            circlePaint.setAntiAlias(true);

            overlayCanvas.drawCircle(targetRect.centerX(), targetRect.centerY(), circleRadius, circlePaint);
            // bitmapPaint has default settings, so the composed overlay is copied onto the view
            // canvas as it is.
            canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float evX = event.getX();
        float evY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (dismissType) {
                    case outside:
                        if (!isTouchInside(contentView, evX, evY)) {
                            dismiss();
                        }
                        break;
                    case anywhere:
                        dismiss();
                        break;
                    case targetView:
                        if (targetRect.contains(evX, evY)) {
                            // The target's click runs before dismiss, while targetView still
                            // refers to it.
                            targetView.performClick();
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            case MotionEvent.ACTION_UP:
            default:
                return false;
        }
    }

    /**
     * Sets the diagonal divisor read by onDraw. A value of 1 uses the full diagonal as the radius;
     * 0 makes the double division infinite, which casts to Integer.MAX_VALUE.
     */
    public void setCircleReduseSize(int circleReduceSize) {
        this.circleReduceSize = circleReduceSize;
    }


    public void setContentSpan(Spannable span) {
        contentView.setContentSpan(span);
    }


    public void setContentText(String contentText) {
        contentView.setContentText(contentText);
    }

    public void setContentTextSize(int contentTextSize) {
        contentView.setContentTextSize(contentTextSize);
    }

    public void setContentTypeFace(Typeface contentTypeFace) {
        contentView.setContentTypeFace(contentTypeFace);
    }

    /**
     * A null type falls back to targetView, so a touch then dismisses only when it lands on the
     * target.
     */
    public void setDismisstypes(DismissType dismissType) {
        this.dismissType = dismissType == null ? DismissType.targetView : dismissType;
    }

    /**
     * Set the gravity, if auto the message will be placed in the overlay view
     * according to the location of the target view, it's up or bottom.
     * Otherwise, the message is centered horizontally on the target view.
     *
     * @param gravity
     */
    public void setGravity(Gravity gravity) {
        // Only computeMessagePoint reads this, so a change takes effect on the next layout pass.
        this.gravity = gravity == null ? Gravity.auto : gravity;
    }

    /**
     * This relies on placedAbove from the last computeMessagePoint call. A null point is ignored.
     * Otherwise the message moves 15 dp up when not placed above, and 50 dp down when it is.
     * A layout is requested only when the message moved, so a layout pass does not start another.
     */
    void setMessageLocation(Point point) {
        if (point == null)
            return;
        float oldX = contentView.getX(), oldY = contentView.getY();
        if (!placedAbove) {
            contentView.setX(point.x);
            contentView.setY(point.y - dpToPx(15));
        } else {
            contentView.setX(point.x);
            contentView.setY(point.y + dpToPx(50));
        }
        if (oldX != contentView.getX() || oldY != contentView.getY())
            this.requestLayout();
    }

    public void setTitle(String title) {
        contentView.setTitle(title);
    }

    public void setTitleTextSize(int titleTextSize) {
        contentView.setTitleTextSize(titleTextSize);
    }

    public void setTitleTypeFace(Typeface titleTypeFace) {
        contentView.setTitleTypeFace(titleTypeFace);
    }

    /**
     * A null value makes equalsIgnoreCase throw inside onDraw's try block, and that frame's
     * overlay is then not drawn.
     */
    public void setViewAlignType(String viewAlignType) {
        this.viewAlignType = viewAlignType;
    }

    /**
     * A null value makes computeMessagePoint throw, and the exception is caught and printed by its
     * callers.
     */
    public void setViewPosition(String viewPosition) {
        this.viewPosition = viewPosition;
    }

    /**
     * This overload takes a DismissListener and stores it as the callback that dismiss invokes.
     */
    public void setCircleReduseSize(DismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * Receives the target view when dismiss runs, before the overlay clears its reference to it.
     */
    public interface DismissListener {
        void onDismiss(View view);
    }
}
