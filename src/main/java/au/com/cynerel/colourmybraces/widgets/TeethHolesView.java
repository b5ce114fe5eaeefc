/*
 * Shows one coloured rectangle per tooth underneath a foreground bitmap, so each colour appears
 * through the bitmap's holes. Tooth positions are fractions of the image's width and height, so
 * the same list scales to the view in onDraw and to a full-size bitmap in export. Colours change
 * one at a time through setColor, which batches redraws through a Handler message, or all together
 * through importMap, which reads the index-keyed JSON object that exportMap writes. When the
 * parent does not fix the size, measurement uses the foreground's intrinsic size plus padding.
 */
package au.com.cynerel.colourmybraces.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import au.com.cynerel.colourmybraces.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeethHolesView extends View {
	private static final String CLASSNAME = TeethHolesView.class.getName();

	public static final int DEFAULT_COLOR = Color.WHITE;
	static private final int MSG_INVALIDATE = 0;
	static private final long INVALIDATION_MIN_DELAY = 200; // ms
	static private final int IMAGE_ORIGINAL_WIDTH = 2418;
	static private final int IMAGE_ORIGINAL_HEIGHT = 1220;
	
	/**
	 * Position and size are fractions of the image, not pixels, and only color can change after
	 * construction; a tooth coloured Color.TRANSPARENT is skipped when drawing.
	 */
	static public class Tooth {
		public final float left, top, width, height;
		public int color = DEFAULT_COLOR;
		
		public Tooth(float left, float top, float width, float height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, so the
	 * invalidate below runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALIDATE:
				invalidate();
				break;
			default:
				break;
			}
		}
	};
	
	private final Paint mPaint = new Paint();
	/**
	 * Decoded once per view; its intrinsic size sets the view's natural size in measureMinWidth
	 * and measureMinHeight.
	 */
	private BitmapDrawable mForeground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.teeth_holes));
	
	private final List<Tooth> mTeeth;
	
	/**
	 * Builds twenty teeth: the first ten form the upper row (tops 0.14 to 0.27) and the next ten
	 * the lower row (tops 0.37 to 0.52). The list order fixes the indices used by setColor and by
	 * the JSON map keys.
	 */
	static public List<Tooth> genDefaultTeeth() {
		final List<Tooth> teeth = new ArrayList<>();
		teeth.add(new Tooth(0.05789909f, 0.14016393f, 0.045492142f, 0.15163934f));
		teeth.add(new Tooth(0.10752688f, 0.1557377f, 0.06617039f, 0.14754099f));
		teeth.add(new Tooth(0.19023986f, 0.18442623f, 0.07857734f, 0.1557377f));
		teeth.add(new Tooth(0.2853598f, 0.22131148f, 0.082712986f, 0.1557377f));
		teeth.add(new Tooth(0.3949545f, 0.26639345f, 0.09718776f, 0.16393442f));
		teeth.add(new Tooth(0.51488835f, 0.26639345f, 0.09718776f, 0.16393442f));
		teeth.add(new Tooth(0.6389578f, 0.22131148f, 0.08478081f, 0.15983607f));
		teeth.add(new Tooth(0.7382134f, 0.18442623f, 0.08064516f, 0.15983607f));
		teeth.add(new Tooth(0.8312655f, 0.15163934f, 0.07030604f, 0.1557377f));
		teeth.add(new Tooth(0.9057072f, 0.15163934f, 0.041356493f, 0.12704918f));
		teeth.add(new Tooth(0.13234077f, 0.37295082f, 0.05376344f, 0.11885246f));
		teeth.add(new Tooth(0.19851117f, 0.40983605f, 0.055831265f, 0.12295082f));
		teeth.add(new Tooth(0.27088502f, 0.44672132f, 0.06203474f, 0.13114753f));
		teeth.add(new Tooth(0.34119105f, 0.4795082f, 0.07030604f, 0.1352459f));
		teeth.add(new Tooth(0.4177006f, 0.52459013f, 0.08064516f, 0.13934426f));
		teeth.add(new Tooth(0.5107527f, 0.52459013f, 0.07857734f, 0.13934426f));
		teeth.add(new Tooth(0.5976013f, 0.48360655f, 0.06823821f, 0.12704918f));
		teeth.add(new Tooth(0.67411083f, 0.44672132f, 0.06203474f, 0.12704918f));
		teeth.add(new Tooth(0.75268817f, 0.40983605f, 0.05789909f, 0.12704918f));
		teeth.add(new Tooth(0.82092637f, 0.37704918f, 0.05376344f, 0.114754096f));
		return teeth;
	}
	
	/**
	 * Reads keys "0" to n-1, where n is the number of keys in the object, and collects every
	 * colour before applying any, so a rejected map leaves the teeth untouched. The map must hold
	 * no more entries than the list has teeth, and getInt also accepts the numeric strings that
	 * exportMap writes.
	 */
	static public boolean importMap(final List<Tooth> teeth, final String map) {
		if (TextUtils.isEmpty(map)) return false;
		try {
			final JSONObject jo = new JSONObject(map);
			final List<Integer> colors = new ArrayList<>();
			for (int i = 0; i < jo.length(); ++i) {
			    // a missing or non-numeric entry throws and rejects the whole map
			    final int color = jo.getInt(Integer.toString(i));
			    colors.add(color);
			}
			for (int i = 0; i< colors.size(); ++i) {
				teeth.get(i).color = colors.get(i);
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Produces a PNG of the full-size background with the teeth coloured in; the teeth list is
	 * only read.
	 */
	static public void export(final Context context, final List<Tooth> teeth, final OutputStream os) throws IOException {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode gives the resource's pixel size without allocating its pixels, so
		// the output bitmap can match it.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.raw.teeth_holes_xxxhdpi, opts);
		final int w = opts.outWidth;
		final int h = opts.outHeight;
		final Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try {
			final Canvas canvas  = new Canvas(out);
			// The teeth go down first and the background is drawn over them, the same order onDraw
			// uses, so colour shows only through the holes.
			drawTeethHoles(teeth, canvas, w, h);
			final Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.raw.teeth_holes_xxxhdpi);
			try {
				canvas.drawBitmap(background, null, new Rect(0, 0, w, h), null);
			} finally {
				background.recycle();
			}
			// PNG is lossless, so the quality argument of 100 does not change the output; both
			// bitmaps are recycled in finally blocks even if drawing or writing throws.
			out.compress(CompressFormat.PNG, 100, os);
		} finally {
			out.recycle();
		}
	}
	
	static private void drawTeethHoles(final List<Tooth> teeth, final Canvas canvas, final int bitmapWidth, final int bitmapHeight) {
		final Paint paint = new Paint();
		final RectF rect = new RectF();
		for (final Tooth tooth : teeth) {
			if (tooth.color == Color.TRANSPARENT) continue;
			paint.setColor(tooth.color);
			// For example, the first default tooth in a 1000 by 500 area starts at 0.0579 × 1000 ≈
			// 57.9 px from the left and is 0.0455 × 1000 ≈ 45.5 px wide.
			final float l = tooth.left * bitmapWidth;
			final float t = tooth.top * bitmapHeight;
			rect.set(l, t,
					l + tooth.width*bitmapWidth,
					t + tooth.height*bitmapHeight);
			canvas.drawRect(rect, paint);
		}
	}
	
	public TeethHolesView(final Context context) {
		this(context, null);
	}
	
    public TeethHolesView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
    public TeethHolesView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mPaint.setStyle(Style.FILL);
		mTeeth = genDefaultTeeth();
	}

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
    	// Tooth rectangles are scaled to the view size, as the foreground is, and drawn before it
    	// so the foreground's holes show the colour through.
    	drawTeethHoles(mTeeth, canvas, getWidth(), getHeight());
    	// Bounds are reset on every draw to the current size, so the foreground stretches to fill
    	// the view without keeping its aspect ratio, matching how the tooth rectangles are scaled.
    	mForeground.setBounds(0, 0, getWidth(), getHeight());
    	mForeground.draw(canvas);
    }

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// MUST CALL THIS
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// The natural width is used when the parent sets no exact size. For example, an 800 px
			// foreground with 10 px of padding on each side gives 820, and an AT_MOST limit of 600
			// then cuts it to 600.
			result = measureMinWidth();

			if (specMode == View.MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureMinWidth() {
		int result = mForeground.getIntrinsicWidth();
		result += getPaddingLeft() + getPaddingRight();
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Same rules as measureWidth, using the foreground's height plus top and bottom
			// padding.
			result = measureMinHeight();

			if (specMode == View.MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureMinHeight() {
		return mForeground.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
	}
    
    public int getCount() {
    	return mTeeth.size();
    }
    
    /**
     * Sets the colour of a tooth and schedules a delayed redraw.
     *
     * @param i index of the tooth
     * @param colour the new colour
     */
    public void setColor(final int i, final int colour) {
    	final Tooth th = mTeeth.get(i);
    	// Setting the colour a tooth already has returns early and schedules no redraw.
    	if (th.color == colour) return;
    	th.color = colour;
    	// Only one redraw message is queued at a time, so any number of changes made within 200 ms
    	// of the first one lead to a single invalidate.
    	if (!mHandler.hasMessages(MSG_INVALIDATE)) {
    		mHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, INVALIDATION_MIN_DELAY);
    	}
    }
    
    /**
     * Each colour is stored as the decimal string of its signed int; for example, Color.WHITE
     * (0xFFFFFFFF) is written as "-1". The method is synchronized with importMap on this view.
     */
    public synchronized String exportMap() {
    	final JSONObject jo = new JSONObject();
    	for (int i = 0; i < getCount(); ++ i) {
    		try {
    			jo.put(Integer.toString(i), Integer.toString(mTeeth.get(i).color));
    		} catch (final JSONException e) {
    			// ignore
    		}
    	}
    	return jo.toString();
    }
    
    public synchronized boolean importMap(final String map) {
    	final boolean result = importMap(mTeeth, map);
    	// After a successful import the view redraws at once rather than after the 200 ms delay
    	// that setColor uses.
    	if (result) mHandler.sendEmptyMessage(MSG_INVALIDATE);
    	return result;
    }
}
