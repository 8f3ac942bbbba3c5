/*
 * Shows the user's favourite contacts from the local database and keeps their last-seen times
 * current while the fragment is started. onStart registers for presence broadcasts, loads the list
 * and schedules a refresh every 60 seconds; onStop cancels both. When online, AsyncLoadLastSeen
 * fetches each last-seen time in the background and then creates or notifies the adapter. When
 * offline, the adapter shows what the database gave. Presence broadcasts only redraw rows, and the
 * search box passes its text to the adapter's filter.
 */
package com.calraro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Utils;
import com.calraro.baseAdapter.FavouriteAdapter;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.FavoriteModel;
import com.calraro.view.ChatActivity;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;

public class FavouriteFragment extends Fragment implements AdapterView.OnItemClickListener {
    private View view;
    private ListView lvContactList;
    private ArrayList<FavoriteModel> userlist = new ArrayList<>();
    private UILApplication uilApplication;
    private Handler handler = new Handler();
    private FavouriteAdapter favouriteAdapter;
    private ProgressDialog pDialog;
    private EditText etSearch;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourite, null);
        uilApplication = (UILApplication) getActivity().getApplicationContext();
        favouriteAdapter = null;
        init();
        // The list stays hidden behind the progress bar until the first adapter is created, which
        // happens only once there is at least one favourite.
        lvContactList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("filter_user_presence"));
        getUserList();
        // The first timed refresh runs 60 s after start, because getUserList has just loaded once.
        handler.postDelayed(runnable, 60 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending runnable stops the refresh cycle until the next onStart.
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void init() {
        lvContactList = (ListView) view.findViewById(R.id.fragment_faviourite_lvFav);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_faviourite_progressBar);
        etSearch = (EditText) view.findViewById(R.id.fragment_faviourite_etSearch);
        etSearch.addTextChangedListener(textWatcher);
    }

    private void getUserList() {
        userlist.clear();
        // Favourites are looked up by the user's own name, which is the jabber id without the
        // server_name suffix. userlist is cleared and refilled in place so an existing adapter
        // keeps working on it.
        userlist.addAll(uilApplication.getDatabaseHelper().getFavUserList(uilApplication.getUserJabberId().replace(getString(R.string.server_name), "")));
        if (NetworkConnectionHelper.isConnectingToInternet(getActivity())) {
            new AsyncLoadLastSeen().execute();
        } else {
            if (userlist != null && userlist.size() > 0) {
                if (favouriteAdapter != null) {
                    favouriteAdapter.notifyDataSetChanged();
                } else {
                    favouriteAdapter = new FavouriteAdapter(getActivity(), userlist);
                    lvContactList.setAdapter(favouriteAdapter);
                    lvContactList.setOnItemClickListener(this);
                    lvContactList.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * ArrayList's copy constructor copies references, so setting last seen on users changes the
     * same objects that userlist and the adapter show.
     */
    private class AsyncLoadLastSeen extends AsyncTask<Void, Void, Void> {
        // Taken on the main thread, where userlist is cleared and refilled.
        private final ArrayList<FavoriteModel> users = new ArrayList<>(userlist);

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < users.size(); i++) {
                try {
                    // Checked for each contact, so the loop stops making lookups once the fragment
                    // is no longer visible. A contact whose lookup throws keeps its previous
                    // value.
                    if (isVisible()) {
                        users.get(i).setLastseen(Utils.getLastSeen((users.get(i).getUsername().toLowerCase() + getString(R.string.server_name)), uilApplication));
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Views are touched only while the fragment is visible. If the list is empty nothing
            // changes, so the progress bar keeps showing.
            if (isVisible()) {
                if (userlist != null && userlist.size() > 0) {
                    if (favouriteAdapter != null) {
                        favouriteAdapter.notifyDataSetChanged();
                    } else {
                        favouriteAdapter = new FavouriteAdapter(getActivity(), userlist);
                        lvContactList.setAdapter(favouriteAdapter);
                        lvContactList.setOnItemClickListener(FavouriteFragment.this);
                        lvContactList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When online, a reload starts and the next run is posted for 60 s later. When
            // offline, the rows are redrawn from current data and no next run is posted, so
            // periodic refresh stops until the fragment is started again.
            if (NetworkConnectionHelper.isConnectingToInternet(getActivity())) {
                new AsyncLoadLastSeen().execute();
                handler.postDelayed(runnable, 60 * 1000);
            } else {
                if (userlist != null && userlist.size() > 0) {
                    if (favouriteAdapter != null) {
                        favouriteAdapter.notifyDataSetChanged();
                    } else {
                        favouriteAdapter = new FavouriteAdapter(getActivity(), userlist);
                        lvContactList.setAdapter(favouriteAdapter);
                        lvContactList.setOnItemClickListener(FavouriteFragment.this);
                        lvContactList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("filter_user_presence")) {
                // A presence broadcast only triggers a redraw of the rows; before the first
                // adapter exists it is ignored.
                if (favouriteAdapter != null) {
                    favouriteAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refresh cycle is cancelled before the chat opens; onStart posts it again when this
        // fragment is next started.
        handler.removeCallbacks(runnable);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("receiver_username", userlist.get(position).getName());
        intent.putExtra("receiver_name", userlist.get(position).getUsername().toLowerCase().toString());
        intent.putExtra("receiver_jabber_id", userlist.get(position).getUsername().toLowerCase().toString() + getString(R.string.server_name));
        intent.putExtra("sender_name", uilApplication.getUserJabberId().replace(getString(R.string.server_name), ""));
        intent.putExtra("sender_jabber_id", uilApplication.getUserJabberId());
        // Image and status come from the favourite record, so the chat screen gets both here.
        intent.putExtra("receiver_image", userlist.get(position).getImage());
        intent.putExtra("receiver_status", userlist.get(position).getStatus());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    //Textwatcher for search
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering is left to the adapter; text typed before the adapter exists is not
            // applied.
            if (favouriteAdapter != null) {
                favouriteAdapter.filter(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
