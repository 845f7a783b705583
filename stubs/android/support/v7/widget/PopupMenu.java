// Stand-in for the support library's PopupMenu: the framework PopupMenu under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Unlike the support library's PopupMenu, this one is a subclass of the framework PopupMenu.
 */
public class PopupMenu extends android.widget.PopupMenu {

	public interface OnMenuItemClickListener extends android.widget.PopupMenu.OnMenuItemClickListener {
	}

	public PopupMenu(Context mContext, View mAnchor) {
		super(mContext, mAnchor);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener mListener) {
		super.setOnMenuItemClickListener(mListener);
	}
}
