package com.renvinia.android.view;

/**
 * A {@link DraggableSplitViewListener} for those who only want to know when a drag ends.
 */
public abstract class DraggableSplitViewEndDraggingListener implements DraggableSplitViewListener
{
	@Override
	public void onDraggableSplitViewDidStartDragging(DraggableSplitView draggableSplitView)
	{
	}

	@Override
	public void onDraggableSplitViewDidDrag(DraggableSplitView draggableSplitView)
	{
	}
}
