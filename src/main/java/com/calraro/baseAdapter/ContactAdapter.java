/*
 * Binds a list of ContactBean to rows of a layout chosen by the caller, caching each row's views
 * in a ViewHolder kept as the view's tag. Each bind sets the name as HTML, decodes the photo from
 * its content URI on the spot, and picks the action icon and its tag from getIs_calraro_user.
 */
package com.calraro.baseAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraro.R;
import com.calraro.model.ContactBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactBean>
{
	private Activity			activity;
	private List<ContactBean>	items;
	/**
	 * Layout resource id inflated for each new row; it must contain the view ids looked up in
	 * getView.
	 */
	private int					row;
	/**
	 * Scratch reference to the contact being bound, overwritten on every getView call.
	 */
	private ContactBean			objBean;

	public ContactAdapter(Activity act, int row, List<ContactBean> items)
	{
		super(act, row, items);
		this.activity = act;
		this.row = row;
		this.items = items;

	}

	public class ViewHolder
	{
		public TextView		tvContactName;
		public ImageView	ivContactPhoto, ivAddContact;
		public LinearLayout	llContactRow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View view = convertView;

		ViewHolder holder = null;

		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			holder = new ViewHolder();

			holder.tvContactName = (TextView) view.findViewById(R.id.tvContactName);
			holder.ivContactPhoto = (ImageView) view.findViewById(R.id.ivContactPhoto);
			holder.ivAddContact = (ImageView) view.findViewById(R.id.ivAddContact);
			holder.llContactRow = (LinearLayout) view.findViewById(R.id.llContactRow);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Equivalent to position < items.size(). Outside that range, or with a null list, the row
		// is returned showing whatever its recycled view last held.
		if (items != null && position + 1 <= items.size())
		{

			objBean = items.get(position);

			// Null, empty or all-whitespace names set empty text, so a recycled row does not keep
			// a previous name.
			if (holder.tvContactName != null && null != objBean.getName() && objBean.getName().trim().length() > 0)
				holder.tvContactName.setText(Html.fromHtml(objBean.getName()));
			else if (holder.tvContactName != null)
				holder.tvContactName.setText("");

			// The photo is decoded synchronously from the content URI on every bind. A null or
			// empty URI, or a failed decode, falls back to ic_user.
			if (objBean.getPhoto_uri() != null && !objBean.getPhoto_uri().equalsIgnoreCase(""))
			{
				Log.d("Photo_Uri", objBean.getPhoto_uri());
				Bitmap bmp = getContactBitmapFromURI(Uri.parse(objBean.getPhoto_uri()));
				if (bmp != null)
					holder.ivContactPhoto.setImageBitmap(bmp);
				else
					holder.ivContactPhoto.setImageResource(R.drawable.ic_user);
			}
			else
			{
				holder.ivContactPhoto.setImageResource(R.drawable.ic_user);
			}

			// A value of 2 shows icon_go and 1 shows a transparent image, both with an empty tag;
			// any other value shows icon_cross and tags the view with the phone number.
			if (objBean.getIs_calraro_user() == 2)
			{
				holder.ivAddContact.setImageResource(R.drawable.icon_go);
				holder.ivAddContact.setTag("");
			}
			else if (objBean.getIs_calraro_user() == 1)
			{
				holder.ivAddContact.setImageResource(android.R.color.transparent);
				holder.ivAddContact.setTag("");
			}
			else
			{
				holder.ivAddContact.setImageResource(R.drawable.icon_cross);
				holder.ivAddContact.setTag(objBean.getPhoneNo());
			}

			holder.ivAddContact.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

				}
			});

		}


		return view;
	}

	/**
	 * Returns null when the stream cannot be opened or decoded; an IOException is printed and
	 * swallowed.
	 */
	public Bitmap getContactBitmapFromURI(Uri uri)
	{
		InputStream input = null;
		Bitmap bitmap = null;
		try
		{
			input = activity.getContentResolver().openInputStream(uri);

			if (input != null)
			{
				// decodeStream returns null if the data is not an image; the stream is closed
				// after decoding.
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (IOException e)
		{

			e.printStackTrace();
		}

		return bitmap;
	}

}
