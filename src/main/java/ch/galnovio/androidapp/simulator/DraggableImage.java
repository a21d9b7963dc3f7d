/*
 * Models a bitmap drawn centred on (mX, mY) that can be dragged while enabled, tinted while
 * selected, and snapped onto target points. Each snapTo consumes the nearest target and resets the
 * image to its start; when targets run out it is disabled. Instances start disabled, so enable
 * must be called before move does anything.
 */
package ch.galnovio.androidapp.simulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class DraggableImage {
	private Bitmap mBmp = null;
	private Rect mContainingRect = null;
	private int mX = 0;
	private int mY = 0;
	private int mOriginalX = 0;
	private int mOriginalY = 0;
	private int mHalfBmpWidth = 0;
	private int mHalfBmpHeight = 0;
	private ArrayList<Point> mSnapToPoints = new ArrayList<Point>();
	private boolean mEnabled = false;
	private boolean mSelected = false;

	public DraggableImage(Bitmap bmp, Point startCoords,
			ArrayList<Point> snapToPoints) {
		super();
		mBmp = bmp;
		mX = mOriginalX = startCoords.x;
		mY = mOriginalY = startCoords.y;
		mHalfBmpWidth = mBmp.getWidth() / 2;
		mHalfBmpHeight = mBmp.getHeight() / 2;
		// The list is stored by reference, so points removed by snapTo also disappear from the
		// caller's list.
		mSnapToPoints = snapToPoints;
		mContainingRect = new Rect(mX - mHalfBmpWidth, mY - mHalfBmpHeight,
				mX + mHalfBmpWidth, mY + mHalfBmpHeight);
	}

	public void setSnapToPoints(ArrayList<Point> snapToPoints) {
		mSnapToPoints = snapToPoints;
	}

	public void move(int finalX, int finalY) {
		if (mEnabled) {
			mX = finalX;
			mY = finalY;
			mContainingRect.offsetTo(finalX - mHalfBmpWidth, finalY
					- mHalfBmpHeight);
		}
	}

	public void draw(Canvas canvas) {
		Paint p = new Paint();
		// The filter multiplies each colour channel by 127/255, roughly halving brightness, and
		// adds 1 to blue.
		if (mSelected && mEnabled) {
			ColorFilter cf = new LightingColorFilter(Color.argb(127, 127, 127,
					127), 1);
			p.setColorFilter(cf);
		}
		canvas.drawBitmap(mBmp, mX - mHalfBmpWidth, mY - mHalfBmpHeight, p);
	}

	public double distanceTo(int x, int y) {
		double dist = 0;
		// Inside the bounds the distance is 0; outside, it is measured to the centre. Example:
		// centre (100,100), 40x40 bitmap, point (130,140) gives sqrt(900+1600) = 50.
		if (!mContainingRect.contains(x, y)) {
			dist = Math.sqrt(Math.pow(x - mContainingRect.centerX(), 2)
					+ Math.pow(y - mContainingRect.centerY(), 2));
		}
		return dist;
	}

	public boolean near(int finalX, int finalY, int distance) {
		// A strict square test on both axes: with distance 10 and centre (100,100), x of 109
		// passes and 110 fails.
		return ((mX < finalX + distance) && (mX > finalX - distance)
				&& (mY < finalY + distance) && (mY > finalY - distance));
	}

	public boolean nearSnapTo(int distance) {

		for (Point p : mSnapToPoints) {
			if (near(p.x, p.y, distance)) {
				return true;
			}
		}
		return false;
	}

	public Point nearestSnapTo() {
		Point near = null;
		double dist = Double.MAX_VALUE;

		for (Point p : mSnapToPoints) {
			double tempDist = distanceTo(p.x, p.y);
			// Strict < keeps the first of equal distances; an empty list returns null.
			if (tempDist < dist) {
				dist = tempDist;
				near = p;
			}
		}

		return near;
	}

	public Point snapTo() {
		Point near = nearestSnapTo();
		mSnapToPoints.remove(near);
		// move runs before disable because a disabled image ignores move.
		move(mOriginalX, mOriginalY);
		deactivate();
		if (mSnapToPoints.size() <= 0) {
			disable();
		}
		return near;
	}

	public String toString() {
		return "DraggableImage at (" + mX + "," + mY + ")";
	}

	public void activate() {
		mSelected = true;
	}

	public void deactivate() {
		mSelected = false;
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}

	public boolean allPlaced() {
		return (mSnapToPoints.size() <= 0);
	}
}
