/*
 * Shows a fixed list of members, each as one text row with the member's face drawn at its left.
 * Subclasses pass in the list, and the adapter never changes it. Every row gets a new face
 * drawable from FaceManager, set to that member's online status and client type.
 */
package com.tencent.android.pad.display.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.qplus.data.BaseQQInfo;

import java.util.List;

/** A list of members: each row the member's face with its status, then "name(uin)". */
abstract class MemberAdapter extends BaseAdapter {

	private final List<BaseQQInfo> members;

	MemberAdapter(List<BaseQQInfo> members) {
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Members have no stable row id here, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
				.inflate(android.R.layout.simple_list_item_1, parent, false));
		BaseQQInfo member = members.get(position);
		// FaceManager returns a new drawable on each call, so setting this row's status doesn't
		// change any other row's face.
		FaceDrawable face = FaceManager.getInstance().getFace(member.getUin());
		face.setOnlineStatus(member.getOnlineState());
		face.setClientType(member.getCl());
		// setCompoundDrawables draws a drawable at its bounds, so the bounds must be set first;
		// this makes the face 40 pixels square.
		face.setBounds(0, 0, 40, 40);
		row.setCompoundDrawables(face, null, null, null);
		row.setCompoundDrawablePadding(8);
		// For example, a member shown as "Bob" with uin 12345 reads "Bob(12345)".
		row.setText(member.getShowName() + "(" + member.getUin() + ")");
		return row;
	}
}
