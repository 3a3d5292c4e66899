/*
 * Supplies one share-target row per list item: the row's text shows the target's label with its
 * icon on the left, and the TextView is tagged with its ShareTarget. A null list is replaced by an
 * empty one, so the adapter reports zero items instead of failing.
 */
package com.quaderia.faceapps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaderia.faceapps.sharing.ShareTarget;
import com.quaderia.facebomb.R;

import java.util.ArrayList;
import java.util.List;

public final class SharingAppAdapter extends BaseAdapter {

	private Context context;
	private List<ShareTarget> items;

	public SharingAppAdapter(Context context, List<ShareTarget> items) {
		super();
		this.context = context;
		if (items != null){
			this.items = items;
		} else {
			this.items = new ArrayList<ShareTarget>();
		}
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids come from the package name's hash, so two targets from one package get the same id.
		return this.items.get(position).packageName.hashCode();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with no parent drops the layout root's params; a recycled convertView is
			// reused as it is.
			itemView = inflater.inflate(R.layout.item_sharing_app, null);
		} else {
			itemView = convertView;
		}
		ShareTarget item = this.items.get(position);
		TextView view = (TextView) itemView.findViewById(R.id.item_share_text);
		view.setText(item.label);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.setTag(item);
		return view;
	}
}
