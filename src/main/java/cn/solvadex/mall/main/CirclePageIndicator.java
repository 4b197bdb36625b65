/*
 * Draws one dot per page of a bound ViewPager and highlights the current one. setViewPager makes
 * the indicator the pager's page-change listener, so onPageSelected updates mCurrentPage and
 * redraws, while every event is also forwarded to an optional outside listener. The page count is
 * read from the pager's adapter on each measure and draw, so a changed adapter only resizes the
 * row after notifyDataSetChanged requests a new layout.
 */
package cn.solvadex.mall.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row (or column) of circles, one per page of the bound ViewPager; the current page's circle is filled with
 * the fill colour, the others with the page colour. The page events it receives as the pager's
 * listener are passed on to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mCurrentPage;
	/** Circles in a column rather than a row (VerticalCirclePageIndicator). */
	protected boolean mVertical;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp converted to pixels; at density 2 it is 6 px, giving 12-px dots.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0xFFCCCCCC);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF444444);
	}

	public void setPageColor(int pageColor) {
		mPaintPage.setColor(pageColor);
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int count = getPageCount();
		if (count == 0) {
			return;
		}

		// Circles sit one diameter apart, the row (or column) centred in the view.
		final float step = mRadius * 4;
		final float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// first is half the span between the outer centres, so offsets run symmetrically around
		// the centre: with radius 6 and 3 pages, step 24 gives offsets -24, 0 and 24.
		final float first = step * (count - 1) / 2;

		for (int i = 0; i < count; i++) {
			float offset = step * i - first;
			canvas.drawCircle(mVertical ? cx : cx + offset, mVertical ? cy + offset : cy, mRadius,
					i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getPageCount();
		// The length along the row is count diameters plus count minus one equal gaps, with one
		// pixel added after the cast truncates: radius 6 and 3 pages give 36 + 24 + 1 = 61 px.
		// Math.max keeps the gap term at zero for an empty pager.
		int along = (int) (mRadius * 2 * count + mRadius * 2 * Math.max(count - 1, 0)) + 1;
		int across = (int) (mRadius * 2) + 1;
		int width = getPaddingLeft() + getPaddingRight() + (mVertical ? across : along);
		int height = getPaddingTop() + getPaddingBottom() + (mVertical ? along : across);
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing; binding a different one first clears the old
		// pager's listener so that pager stops driving this view.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// The highlight starts at the pager's current page, and requestLayout is needed because
		// the dot count, and so the measured size, may differ from before.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
