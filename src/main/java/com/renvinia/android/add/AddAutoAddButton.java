package com.renvinia.android.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.enums.CollectionStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The add button of the add screens: the button adds in the add mode (collection status) it
 * shows, the arrow beside it lets the user pick another add mode.
 */
public class AddAutoAddButton extends LinearLayout {

	public interface AddAutoAddButtonInterface {
		void addButtonPushed(AddAutoAddButton addAutoAddButton);

		void addButtonOptionButtonPushed();
	}

	/**
	 * Posted on the EventBus when the user picked another add mode.
	 */
	public static class ChangeAddModeEvent {
	}

	private final Button mButton;
	private CollectionStatus mCollectionStatus = CollectionStatus.IN_COLLECTION;
	private AddAutoAddButtonInterface mAddButtonListener;

	public AddAutoAddButton(Context context) {
		this(context, null);
	}

	public AddAutoAddButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mButton = new Button(context);
		mButton.setOnClickListener(v -> {
			if (mAddButtonListener != null) {
				mAddButtonListener.addButtonPushed(this);
			}
		});
		addView(mButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		ImageButton optionButton = new ImageButton(context);
		optionButton.setImageResource(R.drawable.ic_arrow_down_24dp);
		optionButton.setContentDescription("Add mode");
		optionButton.setOnClickListener(v -> {
			if (mAddButtonListener != null) {
				mAddButtonListener.addButtonOptionButtonPushed();
			}
		});
		addView(optionButton);

		if (!isInEditMode()) {
			setCollectionStatus(CLZApplication.Companion.getInstance().getPrefs().getAddAutoCollectionStatus());
		}
	}

	/**
	 * For instance "Add to Collection" for one result, "Add 3 to Wish List" for three.
	 */
	public static String getDefaultAddAutoButtonStringFor(int count, CollectionStatus collectionStatus) {
		String target;
		switch (collectionStatus) {
			case ON_WISH_LIST:
				target = "Wish List";
				break;
			case ON_ORDER:
				target = "On Order";
				break;
			case FOR_SALE:
				target = "For Sale";
				break;
			default:
				target = "Collection";
		}
		return count > 1 ? "Add " + count + " to " + target : "Add to " + target;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Subscribe
	public void onChangeAddModeEvent(ChangeAddModeEvent event) {
		setCollectionStatus(CLZApplication.Companion.getInstance().getPrefs().getAddAutoCollectionStatus());
	}

	/**
	 * Briefly grows and shrinks the button to draw attention to it.
	 */
	public void pulse() {
		animate().scaleX(1.08f).scaleY(1.08f).setDuration(150).withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150));
	}

	public CollectionStatus getCollectionStatus() {
		return mCollectionStatus;
	}

	public void setCollectionStatus(CollectionStatus collectionStatus) {
		mCollectionStatus = collectionStatus;
		mButton.setCompoundDrawablesRelativeWithIntrinsicBounds(collectionStatus.getResIDForListIcon(), 0, 0, 0);
	}

	public String getButtonText() {
		return mButton.getText().toString();
	}

	public void setButtonText(String buttonText) {
		mButton.setText(buttonText);
	}

	public AddAutoAddButtonInterface getAddButtonListener() {
		return mAddButtonListener;
	}

	public void setAddButtonListener(AddAutoAddButtonInterface addButtonListener) {
		mAddButtonListener = addButtonListener;
	}
}
