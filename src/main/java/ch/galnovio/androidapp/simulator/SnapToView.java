package ch.galnovio.androidapp.simulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import ch.galnovio.androidapp.R;
import ch.galnovio.androidapp.startuptab.SimulatorActivity;
import ch.galnovio.androidapp.startuptab.VideoActivity;

import java.util.ArrayList;

/**
 * Touch targets and start positions are set out for a 320x480 screen and scaled by correctPoints;
 * TOUCH_PROXIMITY itself is not scaled.
 */
public class SnapToView extends View {
	private static final int TOUCH_PROXIMITY = 20;

	// All draggable images
	private ArrayList<DraggableImage> mSnapToParts = new ArrayList<>();
	
	// The image that is currently being dragged
	private DraggableImage mCurrentlyDraggingImage = null;
	
	// Draggables
	private DraggableImage mCorner = null;
	/**
	 * Each draggable's snap points stay empty until the implant selection is confirmed and
	 * assignSnapToPoints runs.
	 */
	private DraggableImage mMiddle = null;
	private DraggableImage mBar = null;
	
	// Help background
	private Bitmap mHelpBackground = null;
	
	// Simulator background
	private Bitmap mSimulatorBackground = null;

	// The distance to snap to, in pixels
	private int mSnapToDistance = TOUCH_PROXIMITY;
	
	// The current state
	private int[] mState = new int[4];

	// Default screen width, height
	private int mDefaultScreenWidth = 320;
	/**
	 * Design size that every hard-coded coordinate is relative to.
	 */
	private int mDefaultScreenHeight = 480;
	
	// The area where the tools are shown; touching it confirms the implant selection
	private Rect mToolsRectangle = new Rect(90, 355, 250, 450);

	// The implant points on the screen that can be clicked
	private Point[] mImplantPoints = new Point[] { new Point(135, 105), new Point(115, 127), new Point(110, 176), new Point(115, 207) };
	
	// Start elements
	private Point mElementCorner = new Point(220, 410);
	/**
	 * These defaults are replaced by correctPoints before any draggable is built from them.
	 */
	private Point mElementMiddle = new Point(165, 410);
	private Point mElementBar = new Point(110, 410);
	
	// Flag to tell if the implant selection has been confirmed
	private boolean mHasSelectedImplants = false;
	
	// Flag to tell if simulator image has changed
	private boolean mStateChanged = false;
	
	// Flag to see if we should show the help screen and text
	private boolean mShowHelp = true;
	
	// Flag to see if we've played the first video or not
	private boolean mPlayedFirstVideo = false;
	
	// Flag to see if we've played the second video or not
	private boolean mPlayedSecondVideo = false;
	
	/**
	 * Create the snap to view
	 * @param context Activity context
	 * @param snapToDistance The distance to snap to, in pixels
	 */
	public SnapToView(Context context,
                        int snapToDistance) {
		// Picking a part and tapping an implant use TOUCH_PROXIMITY, while snapping a dragged part
		// uses this distance.
		super(context);
		mSnapToDistance = snapToDistance;
        createDraggables();
	}
	public SnapToView(Context context) {
		this(context, TOUCH_PROXIMITY);
	}
    /**
     * The context must be an Activity, because the display metrics come from its window manager.
     */
    private void createDraggables() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

		// Must run before the draggables are created, since they take the scaled start points.
		// Running it twice would scale twice.
		correctPoints(dm.widthPixels, dm.heightPixels);

		// All three parts start with this same empty snap list.
		ArrayList<Point> noSnapToPoints = new ArrayList<Point>();

		Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_corner);
		mCorner = new DraggableImage(b, mElementCorner, noSnapToPoints);
		mSnapToParts.add(mCorner);
		
		b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_middle);
		mMiddle = new DraggableImage(b, mElementMiddle, noSnapToPoints);
		mSnapToParts.add(mMiddle);
		
		b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_bar);
		mBar = new DraggableImage(b, mElementBar, noSnapToPoints);
		mSnapToParts.add(mBar);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw implants
        if(!mHasSelectedImplants && mStateChanged) {
            // Cleared first, so the parent background is rebuilt once per state change, not on
            // every frame.
            mStateChanged = false;
            Bitmap b = getImplantState();

            b = addTools(b);

            // The parent must be a RelativeLayout, or this cast throws.
            RelativeLayout r = (RelativeLayout) getParent();
            r.setBackgroundDrawable(new BitmapDrawable(getResources(), b));
        } else if (mHasSelectedImplants && mStateChanged) {
        	mStateChanged = false;
        	
        	// Set the background
            if(mSimulatorBackground == null) {
	        	// Decoded and combined with the tools only once, then reused for every later
	        	// state.
	        	mSimulatorBackground = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_background);
            	mSimulatorBackground = addTools(mSimulatorBackground);
            }
        	
            // Calculate resource
            int id = getResources().getIdentifier("simulator_"+ mState[0] + mState[1] + mState[2] + mState[3], "drawable", getContext().getPackageName());
    		
            // getIdentifier returns 0 when no drawable has that name, so a state without an image
            // leaves the background as it is.
            if(id != 0) {
            	// Load resource
            	Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), id);
            	
            	// Add to a copy of the background, which stays as it is for the next state
            	b = mergeBitmaps(mSimulatorBackground.copy(mSimulatorBackground.getConfig(), true), b);
            	
            	// Set background
                RelativeLayout r = (RelativeLayout) getParent();
                r.setBackgroundDrawable(new BitmapDrawable(getResources(), b));
            }

        }

        // Draw draggables
        for(DraggableImage di: mSnapToParts) {
        	di.draw(canvas);
        }
        
        // Add the help image
        if(mShowHelp && mHelpBackground == null) {
        	// Load help background
        	mHelpBackground = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_background_help);
        	
        	// Add all
        	mHelpBackground = addTools(mHelpBackground);
        	
        	// Set image
            RelativeLayout r = (RelativeLayout) getParent();
            // The help image is set only while mHelpBackground is null. It is set after the state
            // branch, so on the first draw it is what shows.
            r.setBackgroundDrawable(new BitmapDrawable(getResources(), mHelpBackground));
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result is ignored; returning true below is what keeps MOVE and UP events coming
		// after DOWN.
		super.onTouchEvent(event);

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// getAction is not masked, so secondary-pointer actions match no case and are ignored.
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			onTouchActionDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchActionMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			onTouchActionUp(x, y);
			break;
		}

		return true;
	}

	/**
	 * Order matters. Taps toggle implants before the tools check, so a single touch is checked
	 * against the toggled state. Part picking comes last, after enabling.
	 */
	private void onTouchActionDown(int x, int y) {
		// Hide the help text if we touch this and the help text was still showing
		if(mShowHelp) {
			// Hide help
			mShowHelp = false;
			// Forces onDraw to replace the help background with the implant view.
			mStateChanged = true;
			
			// Show button
			SimulatorActivity.showButton();
			
			// Trigger repaint
			invalidate();
		}
		
		// Choose implants
		if(!mHasSelectedImplants) {		
			Point touch = new Point(x, y);
			
			for(int i = 0; i < mImplantPoints.length; i++) {
				// near implant point
				if(near(mImplantPoints[i], touch, TOUCH_PROXIMITY)) {
					// Flip the state
					if(mState[i] <= 1) {
						// Flips 0 and 1 only. Values of 2 or more mean a part is already placed
						// there.
						mState[i] ^= 1;
					}
					
					mStateChanged = true;
					invalidate(); // Trigger repaint
				}
			}
		}
		
		// Choose current configuration
		if(mToolsRectangle.contains(x, y) && checkState()) {			
			// Pressed one of the correct configurations, allow for drop
			mHasSelectedImplants = true;
			// Once any part is placed, mState holds values of 2 or more and checkState fails, so
			// this cannot run again.
			for(DraggableImage d: mSnapToParts) {
				if(d == mBar) {
					d.disable(); // We can't do anything with the bar yet
				} else {
					d.enable();
				}
			}
			
			// Assign the snap to points
			assignSnapToPoints();
		}

		// Select current image
		if(mCurrentlyDraggingImage == null) {
			// Only a part within TOUCH_PROXIMITY of the touch is picked up.
			mCurrentlyDraggingImage = getNearestImage(x, y, true);
			if(mCurrentlyDraggingImage != null) {
				mCurrentlyDraggingImage.activate();
				mCurrentlyDraggingImage.move(x, y);
			}
		}
	}
	/**
	 * A part that snapped during the move was already set to null, so it is not deactivated here.
	 */
	private void onTouchActionUp(int x, int y) {
		if(mCurrentlyDraggingImage != null) {
			mCurrentlyDraggingImage.deactivate();
			invalidate();
		}

		mCurrentlyDraggingImage = null;
	}
	/**
	 * When the part is inside the snap distance but no allowed target matches, it is not moved for
	 * this event.
	 */
	private void onTouchActionMove(int x, int y) {
		if(mCurrentlyDraggingImage != null) {
			if(mCurrentlyDraggingImage.nearSnapTo(mSnapToDistance)) {
				// We are now snapping to an object, which one?
				Point p = mCurrentlyDraggingImage.nearestSnapTo();
				// A bar snaps only between neighbouring points that both already hold a corner or
				// middle (state 2 or more). Each placed bar raises both ends, for example 2 and 2
				// become 3 and 3.
				if(mCurrentlyDraggingImage == mBar) {
					// Check which one it is
					for(int i = 0; i < mImplantPoints.length -1; i++) {
						// Snapped to
						if(getBarSnapTo(mImplantPoints[i], mImplantPoints[i+1]).equals(p)) {
							// Check state (make sure no corner/middle is on the way)
							if(mState[i] >= 2 && mState[i+1] >= 2) {
								// All good, change the state (this will trigger a redraw)
								mState[i]++;
								// The new digits select the next "simulator_" drawable in onDraw.
								mState[i+1]++;
								mStateChanged = true;
								
								// Snap to & deselect
								mCurrentlyDraggingImage.snapTo();
								mCurrentlyDraggingImage = null;
								
								playVideoIfReady();
								
								break;
							}
						}
					}
				} else {
					// Check which one it is
					for(int i = 0; i < mImplantPoints.length; i++) {
						// Snapped to
						if(mImplantPoints[i].equals(p)) {
							// All good, change the state (this will trigger a redraw)
							mState[i]++;
							// A corner or middle raises its point from 1 to 2.
							mStateChanged = true;
							
							// Snap to & deselect
							mCurrentlyDraggingImage.snapTo();
							mCurrentlyDraggingImage = null;
							
							playVideoIfReady();
							
							break;
						}
					}
				}
			} else {
				mCurrentlyDraggingImage.move(x, y);
			}
		}

		invalidate(); // Trigger redrawing of the thing being dragged
					// Otherwise we'll just repaint the other (non moved) things
	}

	/**
	 * Get the draggableImage nearest to a particular point
	 * @param x X coordinate to check for
	 * @param y Y coordinate to check for
	 * @param checkProximity Flag on wheter to check distance or not
	 * @return The DraggableImage or null
	 */
	private DraggableImage getNearestImage(int x, int y, boolean checkProximity) {
		// Check for proximity
		double min = Double.MAX_VALUE;
		// With equal distances the first part in list order wins: corner, then middle, then bar.
		// An empty list gives null.
		DraggableImage ret = null;
		
		// Get smallest distance
		for(DraggableImage di: mSnapToParts) {
			double tmp = di.distanceTo(x, y);
			if(tmp < min) {
				min = tmp;
				ret = di;
			}
		}
		
		// Check the min distance
		if(checkProximity && min > TOUCH_PROXIMITY) {
			ret = null;
		}

		return ret;
	}

	/**
	 * Merges two bitmaps
	 * @param bg - The bottom (background) bitmap
	 * @param fg - The forground bitmap
	 * @return The combined bitmap
	 */
	private Bitmap mergeBitmaps(Bitmap bg, Bitmap fg) {
		// When bg is mutable, this draws onto bg itself and returns it, so the caller's bitmap
		// changes. Only an immutable bg is copied first.
		if(!bg.isMutable()) {
			bg = bg.copy(bg.getConfig(), true);
		}
		Canvas combo = new Canvas(bg);
		combo.drawBitmap(fg, 0, 0, null);
		return bg;
	}
	
	/**
	 * Add the tools to an image
	 * @param bg The image to draw the tools on
	 * @return A mutable copy of the image with the tools drawn on it
	 */
	private Bitmap addTools(Bitmap bg) {
		// Combined bitmap
		Bitmap bitmap = bg.copy(bg.getConfig(), true);
		// Each tool is centred on its start point, so it lines up with the draggable drawn there.
		Canvas combo = new Canvas(bitmap);
		
		// Add corner
		Bitmap implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_corner);
		combo.drawBitmap(implant, mElementCorner.x - implant.getWidth() / 2, mElementCorner.y - implant.getHeight() / 2, null);
		
		// Add Middle
		implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_middle);
		combo.drawBitmap(implant, mElementMiddle.x - implant.getWidth() / 2, mElementMiddle.y - implant.getHeight() / 2, null);

		// Add bar
		implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_bar);
		combo.drawBitmap(implant, mElementBar.x - implant.getWidth() / 2, mElementBar.y - implant.getHeight() / 2, null);
		
		return bitmap;
	}
	
	/**
	 * Paints the right implant state
	 * @return A bitmap of the current state
	 */
	private Bitmap getImplantState() {
		// The base
		Bitmap bg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_background_implants);
		
		// Make it mutable
		bg = bg.copy(bg.getConfig(), true);
		
		// Only state 1 (selected, nothing placed) is drawn. Index i matches mImplantPoints[i] and
		// simulator_implant(i+1).
		Canvas combo = new Canvas(bg);
		if(mState[0] == 1) {
			Bitmap implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_implant1);
			combo.drawBitmap(implant, mImplantPoints[0].x - implant.getWidth() / 2, mImplantPoints[0].y - implant.getHeight() / 2, null);
		}
		if(mState[1] == 1) {
			Bitmap implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_implant2);
			combo.drawBitmap(implant, mImplantPoints[1].x - implant.getWidth() / 2, mImplantPoints[1].y - implant.getHeight() / 2, null);
		}
		if(mState[2] == 1) {
			Bitmap implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_implant3);
			combo.drawBitmap(implant, mImplantPoints[2].x - implant.getWidth() / 2, mImplantPoints[2].y - implant.getHeight() / 2, null);
		}
		if(mState[3] == 1) {
			Bitmap implant = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.simulator_implant4);
			combo.drawBitmap(implant, mImplantPoints[3].x - implant.getWidth() / 2, mImplantPoints[3].y - implant.getHeight() / 2, null);
		}
		
		return bg;
	}

	/**
	 * Calculate new pixel coordinates based on screen size
	 */
	private void correctPoints(int widthPixels, int heightPixels) {
		// Example: a 720x1280 screen gives w = 2.25 and h ≈ 2.667, so (135,105) becomes (303,280)
		// after truncation.
		float w = widthPixels * 1.0f / mDefaultScreenWidth;
		float h = heightPixels * 1.0f / mDefaultScreenHeight;

		// Correct all the points
		for(int i = 0; i < mImplantPoints.length; i++) {
			// New Point objects are stored, so no earlier reference sees the scaled values.
			mImplantPoints[i] = new Point((int) (mImplantPoints[i].x * w), (int) (mImplantPoints[i].y * h));
		}
		
		// Correct the rectangle
		mToolsRectangle = new Rect((int) (mToolsRectangle.left * w), (int) (mToolsRectangle.top * h), (int) (mToolsRectangle.right * w), (int) (mToolsRectangle.bottom * h));

		// Correct start points
		mElementCorner = new Point((int)(220*w), (int)(410*h));
		// Starts again from the literal design values rather than the current fields, like the
		// defaults declared above.
		mElementMiddle = new Point((int)(165*w), (int)(410*h));
		mElementBar = new Point((int)(110*w), (int)(410*h));
	}
	
	/**
	 * Checks if two points are close
	 * @param a -  First point
	 * @param b -  Second point
	 * @param distance - Closeness
	 * @return True if close, otherwise false
	 */
	private boolean near(Point a, Point b, int distance) {
		// This is a square box test with strict bounds, so a point exactly `distance` away on an
		// axis is not near.
		return (a.x < b.x + distance && a.x > b.x - distance && a.y < b.y + distance && a.y > b.y - distance);
	}
	
	/**
	 * Check if the current state is one of the allowed implant configurations
	 * @return True if the state is allowed, false otherwise
	 */
	private boolean checkState() {
		// Accepted selections are runs of at least two neighbouring points: 0-1, 1-2, 2-3, 0-1-2,
		// 1-2-3 and 0-1-2-3. assignSnapToPoints must cover the same six cases.
		boolean ret = false;
		
		if(mState[0] == 1 && mState[1] == 1 && mState[2] == 0 && mState[3] == 0) {
			ret = true;
		} else if(mState[0] == 0 && mState[1] == 1 && mState[2] == 1 && mState[3] == 0) {
			ret = true;
		} else if(mState[0] == 0 && mState[1] == 0 && mState[2] == 1 && mState[3] == 1) {
			ret = true;
		} else if(mState[0] == 1 && mState[1] == 1 && mState[2] == 1 && mState[3] == 0) {
			ret = true;
		} else if(mState[0] == 0 && mState[1] == 1 && mState[2] == 1 && mState[3] == 1) {
			ret = true;
		} else if(mState[0] == 1 && mState[1] == 1 && mState[2] == 1 && mState[3] == 1) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Set the snap to points for the draggableImages based on current selected state
	 */
	private void assignSnapToPoints() {
		// In each case the end points take corners, inner points take middles, and a bar goes on
		// each neighbouring pair.
		if(mState[0] == 1 && mState[1] == 1 && mState[2] == 0 && mState[3] == 0) {	
			// Corner
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[0]);
			corners.add(mImplantPoints[1]);
			mCorner.setSnapToPoints(corners);
			
			// Bar
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[0], mImplantPoints[1]));
			mBar.setSnapToPoints(bars);
			
			// Middle
			mMiddle.disable();
		} else if(mState[0] == 0 && mState[1] == 1 && mState[2] == 1 && mState[3] == 0) {
			// Corner
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[1]);
			corners.add(mImplantPoints[2]);
			mCorner.setSnapToPoints(corners);
			
			// Bar
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[1], mImplantPoints[2]));
			mBar.setSnapToPoints(bars);

			// Middle
			mMiddle.disable();
		} else if(mState[0] == 0 && mState[1] == 0 && mState[2] == 1 && mState[3] == 1) {	
			// Corner
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[2]);
			corners.add(mImplantPoints[3]);
			mCorner.setSnapToPoints(corners);
			
			// Bar
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[2], mImplantPoints[3]));
			mBar.setSnapToPoints(bars);

			// Middle
			mMiddle.disable();
		} else if(mState[0] == 1 && mState[1] == 1 && mState[2] == 1 && mState[3] == 0) {
			// Corners
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[0]);
			corners.add(mImplantPoints[2]);
			mCorner.setSnapToPoints(corners);

			// Middles
			ArrayList<Point> middles = new ArrayList<Point>();
			middles.add(mImplantPoints[1]);
			mMiddle.setSnapToPoints(middles);
			
			// Bars
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[0], mImplantPoints[1]));
			bars.add(getBarSnapTo(mImplantPoints[1], mImplantPoints[2]));
			mBar.setSnapToPoints(bars);
		} else if(mState[0] == 0 && mState[1] == 1 && mState[2] == 1 && mState[3] == 1) {
			// Corners
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[1]);
			corners.add(mImplantPoints[3]);
			mCorner.setSnapToPoints(corners);

			// Middles
			ArrayList<Point> middles = new ArrayList<Point>();
			middles.add(mImplantPoints[2]);
			mMiddle.setSnapToPoints(middles);
			
			// Bars
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[1], mImplantPoints[2]));
			bars.add(getBarSnapTo(mImplantPoints[2], mImplantPoints[3]));
			mBar.setSnapToPoints(bars);
		} else if(mState[0] == 1 && mState[1] == 1 && mState[2] == 1 && mState[3] == 1) {
			// Corners
			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(mImplantPoints[0]);
			corners.add(mImplantPoints[3]);
			mCorner.setSnapToPoints(corners);

			// Middles
			ArrayList<Point> middles = new ArrayList<Point>();
			middles.add(mImplantPoints[1]);
			middles.add(mImplantPoints[2]);
			mMiddle.setSnapToPoints(middles);
			
			// Bars
			ArrayList<Point> bars = new ArrayList<Point>();
			bars.add(getBarSnapTo(mImplantPoints[0], mImplantPoints[1]));
			bars.add(getBarSnapTo(mImplantPoints[1], mImplantPoints[2]));
			bars.add(getBarSnapTo(mImplantPoints[2], mImplantPoints[3]));
			mBar.setSnapToPoints(bars);
		}
	}
	
	/**
	 * Calculate the bar snap to point between two implants
	 * @param left Left implant
	 * @param right Right implant
	 * @return The calculated point
	 */
	private Point getBarSnapTo(Point left, Point right) {
		// The result depends only on the pair and its order. onTouchActionMove compares against a
		// recomputed value, so it must pass the pair in the same order as here.
		int x = left.x + (right.x - left.x) / 2;
		int y = left.y + Math.abs(left.y - right.y) / 2;
		
		return new Point(x, y);
	}
	
	/**
	 * Play the next video if the conditions are met
	 */
	private void playVideoIfReady() {
		// Play the first video
		if(!mPlayedFirstVideo && mCorner.allPlaced() && mMiddle.allPlaced()) {
			// Enable the bar so it can be placed
			mBar.enable();
			
			// The Handler is bound to the calling thread's looper, here the UI thread from the
			// touch event. The 500 ms delay lets the snapped frame draw first.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(getContext(), VideoActivity.class);
					// The flags make each video start at most once, even though this runs after
					// every snap.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("filename", "simulator_step1");
					getContext().startActivity(i);
				}				
			}, 500);
			
			// We have played the first video
			mPlayedFirstVideo = true;
		}

		// Play the second video
		if(!mPlayedSecondVideo && mBar.allPlaced()) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(getContext(), VideoActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("filename", "simulator_step2");
					getContext().startActivity(i);
				}				
			}, 500);
			
			// We have played the second video
			mPlayedSecondVideo = true;
		}
	}
}
