/*
 * Stand-in for the rocker view of com.shy.rockerview, which no registry here serves: only what the app
 * uses. It draws a plain base and handle and works the direction out of the touches.
 */
package com.shy.rockerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A round rocker that reports the direction its handle is pushed in. */
public class MyRockerView extends View {
    public enum DirectionMode {
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    /** Within this share of the radius the handle counts as centred. */
    private static final float CENTER_ZONE = 0.2f;
    /** The eight 45-degree sectors, counter-clockwise from the right. */
    private static final Direction[] SECTORS = {
            Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_UP,
            Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN_LEFT,
            Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT
    };

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener listener;
    private Direction current = Direction.DIRECTION_CENTER;
    private float handleX;
    private float handleY;

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0x5501A4EF);
        handlePaint.setColor(0xFF01A4EF);
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, basePaint);
        canvas.drawCircle(getWidth() / 2f + handleX, getHeight() / 2f + handleY, r / 3, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStart();
                }
                moveHandle(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleX = 0;
                handleY = 0;
                current = Direction.DIRECTION_CENTER;
                invalidate();
                if (listener != null) {
                    listener.direction(Direction.DIRECTION_CENTER);
                    listener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the handle to the offset (kept within the base) and reports a change of direction. */
    private void moveHandle(float dx, float dy) {
        float r = radius();
        float distance = (float) Math.hypot(dx, dy);
        float scale = distance > r ? r / distance : 1;
        handleX = dx * scale;
        handleY = dy * scale;
        invalidate();
        Direction direction = Direction.DIRECTION_CENTER;
        if (distance > r * CENTER_ZONE) {
            // Screen y grows downwards, so up is -dy.
            double degrees = Math.toDegrees(Math.atan2(-dy, dx)) + 360 + 22.5;
            direction = SECTORS[(int) (degrees / 45) % 8];
        }
        if (direction != current) {
            current = direction;
            if (listener != null) {
                listener.direction(direction);
            }
        }
    }
}
