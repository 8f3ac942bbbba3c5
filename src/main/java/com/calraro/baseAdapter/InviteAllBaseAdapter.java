/*
 * Shows InviteAllModel rows with a name and a photo decoded from a local file path, falling back
 * to the ic_user drawable when the file is absent. The list is held by reference, and a null list
 * counts as zero rows. The activity supplies the layout inflater for new rows.
 */
package com.calraro.baseAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.R;
import com.calraro.model.InviteAllModel;

import java.io.File;
import java.util.List;

public class InviteAllBaseAdapter extends BaseAdapter {
    private List<InviteAllModel> listRows = null;
    private Activity activity;

    public InviteAllBaseAdapter(Activity act, List<InviteAllModel> list) {
        activity = act;
        listRows = list;
    }

    @Override
    public int getCount() {
        return listRows == null ? 0 : listRows.size();
    }

    @Override
    public Object getItem(int position) {
        return listRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares with equals, so equal entries share the first one's id: for [a, b, a],
        // position 2 gets id 0.
        return listRows.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.row_invite, null);
            holder = new ViewHolder();

            holder.adp_stringList_textView = (TextView) v.findViewById(R.id.name_row_invite);
            holder.imgPhoto = (ImageView) v.findViewById(R.id.userImg_row_invite);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        holder.adp_stringList_textView.setText(listRows.get(position)
                .getName());
        // A null path makes the File constructor throw NullPointerException. A bitmap is only
        // decoded and set when the file exists; otherwise the row shows ic_user.
        File imgFile = new File(listRows.get(position).getImagePath());
        if (imgFile.exists()) {

            // The file is decoded again every time the row is bound. If decoding fails,
            // BitmapFactory returns null, and setting null leaves the ImageView empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
                    .getAbsolutePath());
            holder.imgPhoto.setImageBitmap(myBitmap);
        } else {
            holder.imgPhoto.setImageResource(R.drawable.ic_user);
        }
        // Logs each bound row's path under the tag "result".
        Log.d("result", "" + listRows.get(position).getImagePath());
        return v;
    }

    private class ViewHolder {
        TextView adp_stringList_textView;
        ImageView imgPhoto;
    }
}
