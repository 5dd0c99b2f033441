package com.soundcloud.android.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
    // Context of the hosting CropImageActivity, asked before touches are handled.
    Context context;
    
    ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    HighlightView selected;
    private int hitCode;
    private float lastX;
    private float lastY;
    
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shifts the image so the highlight's drawRect lies inside the view. For example, getLeft 0 and
     * rect left -20 give deltaX 20. The left and top corrections win over right and bottom.
     */
    private void ensureInBounds(HighlightView hv) {
        Rect imageRect = hv.drawRect;
        
        // Left and right boundaries
        int deltaX = Math.max(0, getLeft() - imageRect.left);
        int deltaXRight = Math.min(0, getRight() - imageRect.right);
        
        // Top and bottom boundaries
        int deltaY = Math.max(0, getTop() - imageRect.top);
        int deltaYBottom = Math.min(0, getBottom() - imageRect.bottom);
        
        if (deltaX == 0) deltaX = deltaXRight;
        if (deltaY == 0) deltaY = deltaYBottom;
        
        // The move
        if ((deltaX != 0) || (deltaY != 0))
            panBy(deltaX, deltaY);
    }
    
    private void zoomToHighlight(HighlightView hv) {
        Rect r = hv.drawRect;

        final float width = r.width(), height = r.height();

        // This is the scale at which the rect fills 60% of the view on the tighter axis, for
        // example 1000 / 200 * 0.6 = 3.
        float scale = Math.min(getWidth() / width * 0.6f, getHeight() / height * 0.6f);

        // Made absolute by multiplying by the current scale, and never below 1.
        scale = Math.max(1.0f, scale * getScale());
        // Changes under 10% are skipped. For example, going from 2.8 to 3.0 is 0.2 / 3, about 7%.
        if (Math.abs(scale - getScale()) / scale > 0.1) {
            float[] coordinates = new float[] {hv.cropRect.centerX(), hv.cropRect.centerY()};
            getUnrotatedMatrix().mapPoints(coordinates);
            zoomTo(scale, coordinates[0], coordinates[1], 300.0F);
        }
        ensureInBounds(hv);
    }
    
    /**
     * Gives every highlight's matrix the same offset, so the highlights keep following the image.
     */
    @Override
    protected void postTranslate(float dx, float dy) {
        super.postTranslate(dx, dy);
        
        // Move the highlights
        for (HighlightView hv: highlightViews) {
            hv.matrix.postTranslate(dx, dy);
            hv.invalidate();
        }
    }
    
    /**
     * After a scale change, each matrix is reset from the unrotated matrix rather than offset.
     */
    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        super.zoomTo(scale, centerX, centerY);
        
        // The scale has changed, so update each highlight's matrix
        // and let it refresh itself
        for (HighlightView hv: highlightViews) {
            hv.matrix.set(getUnrotatedMatrix());
            hv.invalidate();
        }
    }
    
    public void add(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    // Override this to paint the highlights
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        for (HighlightView hv : highlightViews)
            hv.draw(canvas);
    }
    
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDisplayed.getBitmap() == null) return;
        
        // Re-calculate the highlight matrices after the layout has changed.
        for (HighlightView hv : highlightViews) {
            hv.matrix.set(getUnrotatedMatrix());
            hv.invalidate();
            // Only highlights whose hasFocus() is true are zoomed to after layout.
            if (hv.hasFocus()) {
                zoomToHighlight(hv);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity may block touch handling
        if(((CropImageActivity) context).isSaving())
            return false;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Check if the user selected a highlight view...
            for (HighlightView hv: highlightViews) {
                int edge = hv.getHit(event.getX(), event.getY());
                if (edge == HighlightView.GROW_NONE) {
                  continue;
                }
                // Kept for the whole gesture; move events reuse this code without hit-testing
                // again.
                hitCode = edge;
                selected = hv;
                lastX = event.getX();
                lastY = event.getY();
                selected.setMode(edge == HighlightView.MOVE ? HighlightView.ModifyMode.Move : HighlightView.ModifyMode.Grow);
                // The first highlight hit, in list order, wins.
                break;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (selected != null) {
                zoomToHighlight(selected);
                selected.setMode(HighlightView.ModifyMode.None);
            }
            selected = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (selected != null) {
                // Offsets are measured from the previous event, so lastX and lastY advance on
                // every move.
                selected.handleMotion(hitCode, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                ensureInBounds(selected);
            }
            break;
        }
        
        // Let the base view readjust the image
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            center();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only while the image is not zoomed
            if (getScale() == 1F) center();
            break;
        }

        // Every event is consumed, including those that hit no highlight.
        return true;
    }
}
