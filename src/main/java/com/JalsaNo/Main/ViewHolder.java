/*
 * Caches the child views of one contact or group row and routes taps and drawer gestures on that
 * row to MTController. Each getter looks up its view by id on the first call and reuses it
 * afterwards, and several attach the shared click handler at that point. The index fields, callId
 * and callMode are read only when a tap or drawer opening fires, so they must hold the current
 * row's values by then.
 */
package com.JalsaNo.Main;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ResourceAsColor")
class ViewHolder {
	
	MTController controller;
	protected int contactIndex;
	protected int subIndex;
	protected int rowIndex;
	protected int sessionMode;
	protected int cursorIndex;
	protected long callId;
	public int type;

	protected int callMode;
	
	public ViewHolder(View theItemView,MTController controller, int sessionMode) {
		itemView = theItemView;
		this.controller = controller;
		this.sessionMode = sessionMode;
	}
	
	protected TextView textItemView;
	protected View itemView;

	private SlidingDrawer imSlidingDrawer, callSlidingDrawer;
	private SlidingDrawer.OnDrawerOpenListener callDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			// Passes the digit count of callId's decimal form as the length, so callId 12345 gives
			// 5; closing the drawer afterwards lets it be opened again.
			controller.coreOriginateCall(callId, (""+callId).length(), false, true, callMode);
			
			callSlidingDrawer.close();
		}
	};

	private SlidingDrawer.OnDrawerOpenListener imDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			// Sends an IM to the row's contact and sub-entry, then closes the drawer so the
			// gesture can be repeated.
			controller.sendIm(contactIndex, subIndex);
			imSlidingDrawer.close();
		}
	};
	
	private ImageView selectionCheckBox, statusIcon, statusIconImageView, AddressBookImage, moreImage, selectImage;
	private TextView tv_priority;
	
	/**
	 * Views are found once on first access and reused; a layout without the id yields null.
	 */
	public TextView getTextItemPriority(){
		if (tv_priority == null) {
			tv_priority = (TextView)(itemView.findViewById(R.id.tv_priority));
		}
		return tv_priority;
	}

	public ImageView getSelectImageView()
	{
		if(selectImage==null)
		{
			selectImage = (ImageView)(itemView.findViewById(R.id.selectImage));
		}
		return selectImage;
	}
	public ImageView getMoreImageItem()
	{
		if(moreImage==null)
		{
			moreImage = (ImageView)(itemView.findViewById(R.id.moreImage));
		}
		return moreImage;
	}
	
	private RelativeLayout innerRelative;
	public RelativeLayout getInnerRelative() {
		if(innerRelative==null){
		  innerRelative = (RelativeLayout)itemView.findViewById(R.id.innerRelative);
		  // The click handler is attached only on the first lookup, so repeated calls do not
		  // register it again.
		  innerRelative.setOnClickListener(mMessageClickedHandler);
		}
		return innerRelative;
	}
	
	public ImageView getAddressBookImage() {
		// Only session modes 0 and 1 have an avatar; any other mode returns null, which callers
		// must handle.
		if(this.sessionMode != 0 && this.sessionMode != 1){
			return null;
		}
		if(AddressBookImage == null){
			AddressBookImage = (ImageView)(itemView.findViewById(R.id.avatarImageView));
			AddressBookImage.setBackgroundResource(R.drawable.bluegradient_test);
			
			AddressBookImage.setOnClickListener(mMessageClickedHandler);
		}
		return AddressBookImage;
	}
	
	public ImageView getStatusIconImageView(){
		if(statusIconImageView == null){
			statusIconImageView = (ImageView)(itemView.findViewById(R.id.statusIconImageView));
			statusIconImageView.setOnClickListener(mMessageClickedHandler);
		}
		return statusIconImageView;
	}

	public ImageView getCheckBoxImageItem() {
		if (selectionCheckBox == null) {
			selectionCheckBox = (ImageView) itemView
					.findViewById(R.id.selectedCheckBox);
			selectionCheckBox.setOnClickListener(mMessageClickedHandler);
		}
		return selectionCheckBox;
	}

	public SlidingDrawer getIMSlidingDrawer() {
		if(imSlidingDrawer == null){
			imSlidingDrawer = (SlidingDrawer)itemView.findViewById(R.id.IMSlidingDrawer);
		}
		// Unlike the click handlers, the open listener is set again on every call.
		imSlidingDrawer.setOnDrawerOpenListener(imDrawerOpenListener);
		return imSlidingDrawer;
	}

	
	private SlidingDrawer.OnDrawerScrollListener imDrawerScrollListener = new SlidingDrawer.OnDrawerScrollListener() {

		@Override
		public void onScrollEnded() {

			// When dragging ends, the handle goes transparent again; during the drag it shows the
			// message colour and icon. Both callbacks read imSlidingDrawer, so it must already
			// have been looked up.
			ImageView handle = (ImageView)imSlidingDrawer.getHandle();
			handle.setBackgroundResource(android.R.color.transparent);
			handle.setImageResource(android.R.color.transparent);
		}

		@Override
		public void onScrollStarted() {

			ImageView handle = (ImageView)imSlidingDrawer.getHandle();
			handle.setBackgroundResource(R.color.messageYellow);
			handle.setImageResource(android.R.drawable.ic_dialog_email);
		}
	};

	private SlidingDrawer.OnDrawerScrollListener callDrawerScrollListener = new SlidingDrawer.OnDrawerScrollListener() {

		@Override
		public void onScrollEnded() {

			// Same handle behaviour as the IM drawer, but with the call colour and icon, and it
			// relies on callSlidingDrawer being set.
			ImageView handle = (ImageView)callSlidingDrawer.getHandle();
			handle.setBackgroundResource(android.R.color.transparent);
			handle.setImageResource(android.R.color.transparent);
		}

		@Override
		public void onScrollStarted() {

			ImageView handle = (ImageView)callSlidingDrawer.getHandle();
			handle.setBackgroundResource(R.color.callGreen);
			handle.setImageResource(android.R.drawable.stat_sys_speakerphone);
		}
	};

	private View.OnClickListener mMessageClickedHandler = new View.OnClickListener() {
		public void onClick(View view) {
			// Ignore clicks while group selection is blocked.

			if(controller.getIsGroupSelectionBlocked())
				return;

			// Session types 10 and 11 block every row tap with a toast, checked after the
			// group-selection block.
			if(JalsaNoMain.mCurrentSessionType == 10 || JalsaNoMain.mCurrentSessionType == 11)
			{
				JalsaNoMain.getInstance().makeText(R.string.broadcast_onGoing, Toast.LENGTH_SHORT);
				return;
			}

			if (sessionMode == 0) {

				// In mode 0, when the current session type is neither 2 nor 0 and the current call
				// id differs from the row contact's ID, the tap goes to callSelectionForwait and
				// the selection is not changed. For example, type 1 with another call pending
				// waits, while types 0 and 2 select at once.
				if (JalsaNoMain.mCurrentSessionType != 2) {
					JalsaNoMain.getInstance();
					if (JalsaNoMain.mCurrentSessionType != 0) {
						if (MTService.mCurrentCallId != JalsaNoMain.getInstance().contactsVector.get(rowIndex).getID()) {
							JalsaNoMain.getInstance().callSelectionForwait(contactIndex, rowIndex, subIndex);
							return;
						}
					}
				}

				controller.on_contact_select_changed(contactIndex, rowIndex, subIndex);
			} else {
				// Any mode other than 0 is handled as a group row, identified by rowIndex alone.
				controller.on_group_select_changed(rowIndex);
			}
		}
	};
	private TextView textItem;

	public TextView getTextItem() {
		// Caches into textItemView; the separate textItem field is left untouched.
		if(textItemView == null){
			textItemView = (TextView) (itemView.findViewById(R.id.contactNameTextView));
		}
		return textItemView;
	}

	private TextView emptyTextView;

}
