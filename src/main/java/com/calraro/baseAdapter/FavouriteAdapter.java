/*
 * Binds a list of FavoriteModel entries to rows of the contact layout, showing a name, a last-seen
 * text and a photo loaded through the application's image loader. The constructor keeps the
 * caller's list as the displayed list and copies its current contents into a second list that
 * serves as the unfiltered source. filter rebuilds the displayed list from that copy and then asks
 * the view to redraw. Because the displayed list is the caller's own object, filtering also
 * changes the caller's list. The context's application context must be a UILApplication, or the
 * constructor's cast throws.
 */
package com.calraro.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Utils;
import com.calraro.model.FavoriteModel;

import java.util.ArrayList;
import java.util.Locale;

public class FavouriteAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Snapshot of the entries present at construction; filter draws only from it, so entries added
	 * to the caller's list later are dropped by the next filter call.
	 */
	private ArrayList<FavoriteModel> arraylist;
	/**
	 * The rows currently shown; getCount, getItem and getView all read this list.
	 */
	private ArrayList<FavoriteModel> friendList;
	private UILApplication uilApplication;

	public FavouriteAdapter(Context context, ArrayList<FavoriteModel> friendList) {
		this.context = context;
		this.friendList = friendList;
		this.arraylist = new ArrayList<FavoriteModel>();
		this.arraylist.addAll(friendList);

		uilApplication = (UILApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever filter reorders or removes entries.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_fragment_contact, null);
			holder = new ViewHolder();
			holder.imgContact = (ImageView) view
					.findViewById(R.id.row_fragment_contact_ivContactPhoto);
			holder.imgStatus = (ImageView) view
					.findViewById(R.id.row_fragment_contact_ivOnline);
			holder.tvName = (TextView) view
					.findViewById(R.id.row_fragment_contact_tvContactName);
			holder.tvDesc = (TextView) view
					.findViewById(R.id.row_fragment_contact_tvContactDesc);
			holder.tvstatus = (TextView) view
					.findViewById(R.id.row_fragment_contact_tvtime);

			// The online icon is hidden once when the row is inflated, and nothing shows it again,
			// so recycled rows keep it hidden.
			holder.imgStatus.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvName.setText(friendList.get(position).getName());

		// A null last-seen clears the text so a recycled row doesn't keep the previous entry's
		// value. Zero means "online", and any other value is formatted by Utils.getTime.
		if (friendList.get(position).getLastseen() != null) {
			if ((friendList.get(position).getLastseen() == 0)) {

				holder.tvstatus.setText("online");

			}

			else {
				holder.tvstatus.setText(Utils.getTime(friendList.get(position)
						.getLastseen()));
			}
		} else {
			holder.tvstatus.setText("");
		}

		uilApplication.getImageLoader().displayImage(
				friendList.get(position).getImage(), holder.imgContact,
				uilApplication.getOptions());

		return view;
	}

	/**
	 * Matches case-insensitively as a substring of each name, using the default locale, e.g. "an"
	 * keeps "Ana" and "Dan". An empty string restores every snapshot entry. A null argument or a
	 * null name throws.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		friendList.clear();
		if (charText.length() == 0) {
			friendList.addAll(arraylist);
		} else {
			for (FavoriteModel wp : arraylist) {
				if (wp.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					friendList.add(wp);
				}
			}
		}
		// Without this call the list view keeps showing the old rows.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView imgContact, imgStatus;
		TextView tvName, tvDesc, tvstatus;
	}
}
