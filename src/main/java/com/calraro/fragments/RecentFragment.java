/*
 * Lists recent chats read from the local database and opens a chat when one is tapped. The list is
 * reloaded from the database on a "private_chat" broadcast, when refresh() is called, and when the
 * fragment is shown again after being hidden. "filter_user_presence" broadcasts only redraw rows.
 * Each reload clears and refills recentList in place, keeping the object that init handed to the
 * adapter.
 */
package com.calraro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.baseAdapter.RecentAdapter;
import com.calraro.model.RecentModel;
import com.calraro.view.ChatActivity;

import java.util.ArrayList;

public class RecentFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvContactList;
    private ArrayList<RecentModel> recentList = new ArrayList<>();
    private UILApplication uilApplication;
    private RecentAdapter recentAdapter;
    private View view;
    private ProgressDialog pDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recent, null);
        uilApplication = (UILApplication) getActivity().getApplicationContext();
        init();
        return view;
    }

    private void init() {
        lvContactList = (ListView) view.findViewById(R.id.fragment_recent_lvrecent);
        // The adapter is built on this list object, so later reloads must change it in place
        // rather than assign a new one.
        recentList = uilApplication.getDatabaseHelper().getRecent();
        recentAdapter = new RecentAdapter(getActivity(), recentList);
        lvContactList.setAdapter(recentAdapter);
        lvContactList.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("filter_user_presence"));
        // One receiver is registered under two filters; LocalBroadcastManager.unregisterReceiver
        // in onStop removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("private_chat"));
        if (recentAdapter != null) {
            // Redraws rows on each start; the data itself is not reloaded here.
            recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("filter_user_presence")) {
                if (recentAdapter != null) {
                    recentAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equalsIgnoreCase("private_chat")) {
                recentList.clear();
                recentList.addAll(uilApplication.getDatabaseHelper().getRecent());
                if (recentAdapter != null) {
                    recentAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Public reload for callers outside this fragment; it does the same as the private_chat branch
     * of the receiver.
     */
    public void refresh() {
        recentList.clear();
        recentList.addAll(uilApplication.getDatabaseHelper().getRecent());
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // When the stored name equals the username ignoring case, the database contact name for
        // that username is used if it is not empty. For a name and username both "alex" with
        // contact name "Alex Green", the chat title is "Alex Green". Otherwise the stored name is
        // used.
        if (recentList.get(position).getName().equalsIgnoreCase(recentList.get(position).getUsername())) {
            if (TextUtils.isEmpty(uilApplication.getDatabaseHelper().getContactName(recentList.get(position).getUsername()))) {
                intent.putExtra("receiver_username", recentList.get(position).getName());
            } else {
                intent.putExtra("receiver_username", uilApplication.getDatabaseHelper().getContactName(recentList.get(position).getUsername()));
            }
        } else {
            intent.putExtra("receiver_username", recentList.get(position).getName());
        }
        // receiver_name is the lowercased username, and the jabber id adds the server_name suffix
        // to it.
        intent.putExtra("receiver_name", recentList.get(position).getUsername().toLowerCase().toString());
        intent.putExtra("receiver_jabber_id", recentList.get(position).getUsername().toLowerCase().toString() + getString(R.string.server_name));
        intent.putExtra("sender_name", uilApplication.getUserJabberId().replace(getString(R.string.server_name), ""));
        intent.putExtra("sender_jabber_id", uilApplication.getUserJabberId());
        intent.putExtra("receiver_image", recentList.get(position).getImage());
        intent.putExtra("receiver_status", recentList.get(position).getStatus());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from the database each time the fragment becomes visible again after being
        // hidden.
        if (!hidden) {
            recentList.clear();
            recentList.addAll(uilApplication.getDatabaseHelper().getRecent());
            if (recentAdapter != null) {
                recentAdapter.notifyDataSetChanged();
            }
        }
    }
}
