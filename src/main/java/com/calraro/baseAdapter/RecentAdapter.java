/*
 * Binds RecentModel rows, one per recent conversation, to the contact row layout: display name,
 * last-message preview, unread-count badge, time and photo. While binding, getView fills gaps from
 * the application's database helper and writes any looked-up image back into the model. Two
 * further methods query the XMPP connection for a contact's presence and last activity; getView
 * calls neither. The context's application context must be a UILApplication.
 */
package com.calraro.baseAdapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Utils;
import com.calraro.model.RecentModel;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.LastActivity;

public class RecentAdapter extends BaseAdapter {

    private static final int SELF = 0;
    private static final int OTHERS = 1;
    private Context context;
    private ArrayList<RecentModel> recentList;
    private UILApplication uilApplication;

    public RecentAdapter(Context context,
                         ArrayList<RecentModel> recentList) {
        this.context = context;
        this.recentList = recentList;
        uilApplication = (UILApplication) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        return recentList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_fragment_contact, null);
            holder = new ViewHolder();
            holder.imgContact = (ImageView) view.findViewById(R.id.row_fragment_contact_ivContactPhoto);
            holder.imgStatus = (ImageView) view.findViewById(R.id.row_fragment_contact_ivOnline);
            holder.tvName = (TextView) view.findViewById(R.id.row_fragment_contact_tvContactName);
            holder.tvDesc = (TextView) view.findViewById(R.id.row_fragment_contact_tvContactDesc);
            holder.tvstatus = (TextView) view.findViewById(R.id.row_fragment_contact_tvtime);
            holder.tvCount = (TextView) view.findViewById(R.id.row_fragment_contact_tvcount);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (TextUtils.isEmpty(recentList.get(position).getImage())) {
            // The looked-up image is stored in the model itself, so later binds of this entry skip
            // the query if the lookup returned a non-empty value.
            recentList.get(position).setImage(uilApplication.getDatabaseHelper().getUserImage(recentList.get(position).getUsername()));
        }

        // A name equal to the username, ignoring case, is treated as having no display name. The
        // contact table is then asked for a name keyed by that value, and the raw name is used if
        // none is found. When a name is found, the lookup runs twice.
        if (recentList.get(position).getName().equalsIgnoreCase(recentList.get(position).getUsername())) {

            if (TextUtils.isEmpty(uilApplication.getDatabaseHelper().getContactName(recentList.get(position).getName()))) {
                holder.tvName.setText(recentList.get(position).getName());
            } else {
                holder.tvName.setText(uilApplication.getDatabaseHelper().getContactName(recentList.get(position).getName()));
            }

        } else {

            holder.tvName.setText(recentList.get(position).getName());

        }


        // An empty message clears tvDesc. The file, image, location and video types show
        // a fixed label. Anything else is rendered as HTML, so getMessagetype must be non-null
        // whenever a message exists.
        if (!TextUtils.isEmpty(recentList.get(position).getMessage())) {
            if (recentList.get(position).getMessagetype().equalsIgnoreCase("file")) {

                holder.tvDesc.setText("File");

            } else if (recentList.get(position).getMessagetype().equalsIgnoreCase("image")) {

                holder.tvDesc.setText("Image");

            } else if (recentList.get(position).getMessagetype().equalsIgnoreCase("location")) {
                holder.tvDesc.setText("Location");

            } else if (recentList.get(position).getMessagetype().equalsIgnoreCase("video")) {

                holder.tvDesc.setText("Video");
            } else {

                holder.tvDesc.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(recentList.get(position).getMessage())));

            }

        } else {
            holder.tvDesc.setText("");
        }

        // The unread count is keyed by the user's own jabber id and the peer's id, which is built
        // as the lowercased username plus the server_name string, e.g. "Bob" becomes "bob"
        // followed by that suffix.
        int count = uilApplication.getDatabaseHelper().getUnreadMessageCount(
                uilApplication.getUserJabberId(),
                recentList.get(position).getUsername().toLowerCase()
                        + context.getString(R.string.server_name));

        // The badge appears only for a positive count. It is set to GONE otherwise, so a recycled
        // row does not show another row's count.
        if (count > 0) {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(String.valueOf(count));
        } else {
            holder.tvCount.setVisibility(View.GONE);
        }
        holder.imgStatus.setVisibility(View.GONE);
        // Any exception from formatting the datetime is only printed, leaving whatever text the
        // view already held.
        try {
            holder.tvstatus.setText(Utils.getTime(recentList.get(position)
                    .getDatetime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        uilApplication.getImageLoader().displayImage(
                recentList.get(position).getImage(), holder.imgContact,
                uilApplication.getOptions());

        return view;
    }

    /**
     * Returns false when there is no connection. Otherwise it compares the roster presence type's
     * name with "available", ignoring case.
     */
    private boolean getPresenceAvailability(String receiverJabberId) {

        return uilApplication.getXmppConnection() != null
                && uilApplication
                .getXmppConnection()
                .getRoster()
                .getPresence(receiverJabberId)
                .getType()
                .name()
                .equalsIgnoreCase(
                        Presence.Type.available.name());
    }

    /**
     * Returns the contact's idle time converted from seconds to milliseconds, e.g. 90 s gives
     * 90000. If the last-activity query throws XMPPException, the exception is printed and 0 is
     * returned.
     */
    public long getLastSeen(String From) throws XMPPException {

        LastActivity activity = null;
        long sec = 0;
        try {
            activity = LastActivity.getLastActivity(
                    uilApplication.getXmppConnection(), From);
            sec = activity.getIdleTime();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        if (activity != null) {
            // Logs the raw lastActivity field only when the query succeeded.
            Log.d("LAST ACTIVITY", "" + activity.lastActivity);
        }
        return sec * 1000;
    }

    private class ViewHolder {
        ImageView imgContact, imgStatus;
        TextView tvName, tvDesc, tvstatus, tvCount;
    }

}
