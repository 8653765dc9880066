package com.galnebex.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.galnebex.R;
import com.galnebex.popup.cp.CopyOfPicSelectPopup;

/**
 * 选择头像弹窗: the PopupWindow face of CopyOfPicSelectPopup, on the same layout. The choosing
 * is that dialog's: take a photo (camera, request 1; the listener first gets the file Uri it
 * will be saved to) or pick one (gallery, request 2); the results come to the Activity's
 * onActivityResult.
 */
public class PicSelectView extends BasePopupWindow implements View.OnClickListener {

	private CopyOfPicSelectPopup picker;

	public PicSelectView(Activity context, PicOnSelectListener onSelect) {
		super(context);
		// never shown itself: it starts the camera or the gallery
		picker = new CopyOfPicSelectPopup(context, onSelect);

		View view = LayoutInflater.from(context).inflate(R.layout.pic_select, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);

		setBottomContent(view);
	}

	@Override
	public void onClick(View v) {
		picker.onClick(v);
		dismiss();
	}

	/**
	 * The dialog twin's listener under this class's name.
	 */
	public interface PicOnSelectListener extends CopyOfPicSelectPopup.PicOnSelectListener {
	}
}
