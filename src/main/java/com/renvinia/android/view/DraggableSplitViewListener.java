package com.renvinia.android.view;

/**
 * Told when the user drags the split of a {@link DraggableSplitView}.
 */
public interface DraggableSplitViewListener
{
	void onDraggableSplitViewDidStartDragging(DraggableSplitView draggableSplitView);

	void onDraggableSplitViewDidDrag(DraggableSplitView draggableSplitView);

	void onDraggableSplitViewDidEndDragging(DraggableSplitView draggableSplitView);
}
