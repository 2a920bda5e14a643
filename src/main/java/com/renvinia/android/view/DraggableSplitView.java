/*
 * Lays out three children along one axis: the first controller's view from the start edge to the
 * split, the drag view right after it, and the second controller's view filling the rest. The
 * orientation, controller and drag-view setters each rebuild the child list. onMeasure and
 * onLayout both take the split from getSplitPosition, which clamps the stored pixel position or
 * fraction to the panes' minimum sizes. Touches on the drag view move the split and report start,
 * drag and end to the listener. Both controllers and the drag view for the current orientation
 * must be set before measuring.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the views of two {@link ResizableController}s split by a drag view that the user moves,
 * side by side or one above the other (see {@link DraggableSplitViewOrientation}). The split sits
 * at a position in pixels, once set or dragged, or else at a fraction of the room (half at first);
 * neither pane gets smaller than its minimum size.
 */
public class DraggableSplitView extends ViewGroup
{
	private DraggableSplitViewOrientation mOrientation = DraggableSplitViewOrientation.VERTICAL;
	private ResizableController mFirstController;
	private ResizableController mSecondController;
	private View mHorizontalDragView;
	private View mVerticalDragView;
	private DraggableSplitViewListener mListener;
	/**
	 * A negative value means no pixel position is set, so mSplitPercentage applies instead.
	 */
	private int mSplitPosition = -1;
	private float mSplitPercentage = 0.5f;

	public DraggableSplitView(Context context)
	{
		super(context);
	}

	public void setListener(DraggableSplitViewListener listener)
	{
		mListener = listener;
	}

	public void setOrientation(DraggableSplitViewOrientation orientation)
	{
		mOrientation = orientation;
		updateChildren();
	}

	public void setFirstController(ResizableController controller)
	{
		mFirstController = controller;
		updateChildren();
	}

	public void setSecondController(ResizableController controller)
	{
		mSecondController = controller;
		updateChildren();
	}

	/** The drag view between panes one above the other. */
	public void setHorizontalDragView(View view)
	{
		mHorizontalDragView = view;
		setDragTouchListener(view);
		updateChildren();
	}

	/** The drag view between panes side by side. */
	public void setVerticalDragView(View view)
	{
		mVerticalDragView = view;
		setDragTouchListener(view);
		updateChildren();
	}

	/** Where the first pane ends, in pixels. */
	public int getSplitPosition()
	{
		int room = getRoom();
		// For example, with room 1000 and no pixel position, half gives 500; a second-pane minimum
		// of 300 caps it at 700, so 500 stands. A drag to 900 becomes 700. The first pane's
		// minimum is applied last, so it wins when both minimums can't fit.
		int position = mSplitPosition >= 0 ? mSplitPosition : Math.round(mSplitPercentage * room);
		position = Math.min(position, room - minimumLength(mSecondController));
		return Math.max(position, minimumLength(mFirstController));
	}

	public void setSplitPosition(int splitPosition)
	{
		mSplitPosition = splitPosition;
		requestLayout();
	}

	/** Where the first pane ends, as a fraction of the room beside the drag view. */
	public float getSplitPercentage()
	{
		int room = getRoom();
		// Before the first measure the room is 0, so the stored fraction is returned instead of
		// dividing by zero.
		return room > 0 ? (float) getSplitPosition() / room : mSplitPercentage;
	}

	public void setSplitPercentage(float splitPercentage)
	{
		mSplitPercentage = splitPercentage;
		// Clearing the pixel position is what lets the new fraction take effect.
		mSplitPosition = -1;
		requestLayout();
	}

	private boolean isVertical()
	{
		return mOrientation == DraggableSplitViewOrientation.VERTICAL;
	}

	private View getDragView()
	{
		return isVertical() ? mVerticalDragView : mHorizontalDragView;
	}

	private void updateChildren()
	{
		// Every child is removed first, because adding a view that already has a parent throws.
		// The children are then added back as first pane, second pane and drag view.
		removeAllViews();
		if (mFirstController != null)
		{
			addView(mFirstController.getResizableView());
		}
		if (mSecondController != null)
		{
			addView(mSecondController.getResizableView());
		}
		if (getDragView() != null)
		{
			addView(getDragView());
		}
	}

	private int minimumLength(ResizableController controller)
	{
		Size size = controller.getMinimumSizeDp();
		// The minimum is in dp along the split axis (the width when side by side); for example 150
		// dp at density 2 gives 300 pixels.
		return Math.round((isVertical() ? size.getWidth() : size.getHeight()) * getResources().getDisplayMetrics().density);
	}

	/** The length the two panes share. */
	private int getRoom()
	{
		// This depends on the drag view having been measured already, so onMeasure measures it
		// first.
		return isVertical()
				? getMeasuredWidth() - getDragView().getMeasuredWidth()
				: getMeasuredHeight() - getDragView().getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The view takes the full size of both specs whatever their mode.
		setMeasuredDimension(width, height);
		measureChild(getDragView(), widthMeasureSpec, heightMeasureSpec);
		int position = getSplitPosition();
		// The second pane gets whatever room the first pane leaves.
		int second = getRoom() - position;
		measurePane(mFirstController.getResizableView(), position, width, height);
		measurePane(mSecondController.getResizableView(), second, width, height);
	}

	private void measurePane(View pane, int length, int width, int height)
	{
		int exactly = MeasureSpec.EXACTLY;
		// Both panes are measured exactly, with the split length along the axis and the full size
		// across it.
		pane.measure(MeasureSpec.makeMeasureSpec(isVertical() ? length : width, exactly),
				MeasureSpec.makeMeasureSpec(isVertical() ? height : length, exactly));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int position = getSplitPosition();
		View dragView = getDragView();
		// The drag view keeps its measured thickness and starts where the first pane ends.
		int dragEnd = position + (isVertical() ? dragView.getMeasuredWidth() : dragView.getMeasuredHeight());
		layoutPane(mFirstController.getResizableView(), 0, position);
		layoutPane(dragView, position, dragEnd);
		layoutPane(mSecondController.getResizableView(), dragEnd, isVertical() ? getWidth() : getHeight());
	}

	private void layoutPane(View view, int start, int end)
	{
		if (isVertical())
		{
			view.layout(start, 0, end, getHeight());
		}
		else
		{
			view.layout(0, start, getWidth(), end);
		}
	}

	private void setDragTouchListener(View dragView)
	{
		dragView.setOnTouchListener((v, event) -> {
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					mListener.onDraggableSplitViewDidStartDragging(this);
					break;
				case MotionEvent.ACTION_MOVE:
					int[] location = new int[2];
					getLocationOnScreen(location);
					// This turns the raw screen coordinate into one local to this view and
					// subtracts half the drag view's size, so the finger stays at the drag view's
					// middle.
					float position = isVertical() ? event.getRawX() - location[0] - v.getWidth() / 2f
							: event.getRawY() - location[1] - v.getHeight() / 2f;
					// Only negative positions are clamped here; getSplitPosition applies the pane
					// minimums at the next measure and layout. The listener is called without a
					// null check, so it must be set before the user touches the drag view.
					setSplitPosition(Math.max(0, Math.round(position)));
					mListener.onDraggableSplitViewDidDrag(this);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mListener.onDraggableSplitViewDidEndDragging(this);
					break;
			}
			// Every event is consumed, so the move and up events of a gesture keep coming to this
			// listener.
			return true;
		});
	}
}
