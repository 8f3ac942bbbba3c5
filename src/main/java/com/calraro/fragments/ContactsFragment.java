/*
 * Shows the contacts held in GlobalData.contact_list, lets the user filter them by name, and turns
 * a tap into either a chat screen or an invite request. search_list is the only list the adapter
 * shows. Creating the view copies the global list into it, the search watcher refills it with
 * matches, and a "filter_contact" broadcast refills it sorted by name. Taps read search_list by
 * position, so they act on whatever is currently shown. After a successful invite, the matching
 * contact in both list and search_list is marked by phone number and the rows are redrawn.
 */
package com.calraro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.Utils;
import com.calraro.Utils.WriteLog;
import com.calraro.baseAdapter.ContactAdapter;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.ContactBean;
import com.calraro.request.Invite_user;
import com.calraro.view.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView lvTabContacts;
    ProgressDialog pDialog;
    private EditText etSearch;
    private ContactAdapter objAdapter;
    private TextView tvNoResult;
    /**
     * Backing list of every ContactAdapter made here; it is cleared and refilled in place and
     * never reassigned.
     */
    private List<ContactBean> search_list = new ArrayList<>();
    private UILApplication uilApplication;
    /**
     * Reset on every resume. A search sets it, as does the first empty-text callback after the
     * reset, and empty-text callbacks while it is set restore the full list.
     */
    private boolean is_reload = false;
    private View view;
    /**
     * Reused request body for invites: it is cleared and given the tapped number before each call,
     * and the success callback reads it back to find the contact to mark.
     */
    private ArrayList<String> phone_no = new ArrayList<>();
    /**
     * Holds the object that GlobalData.contact_list referred to when this fragment was
     * constructed; the broadcast receiver sorts this object and the invite callback marks contacts
     * in it.
     */
    private List<ContactBean> list = GlobalData.contact_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialize View
        view = inflater.inflate(R.layout.fragment_contact, null);
        uilApplication = (UILApplication) getActivity().getApplicationContext();
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(textWatcher);
        tvNoResult = (TextView) view.findViewById(R.id.tvNoResult);
        lvTabContacts = (ListView) view.findViewById(R.id.lvTabContacts);
        // show contact list if exist
        if (GlobalData.contact_list != null && GlobalData.contact_list.size() > 0) {
            search_list.clear();
            search_list.addAll(GlobalData.contact_list);
            WriteLog.D("ContactListSize", "=>" + GlobalData.contact_list.size());
        }

        objAdapter = new ContactAdapter(getActivity(), R.layout.row_contact_list, search_list);
        lvTabContacts.setAdapter(objAdapter);
        lvTabContacts.setOnItemClickListener(this);
        // Registered on the activity, so it must also be unregistered through the activity, which
        // onDestroy does.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("filter_contact"));
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        is_reload = false;
    }

    //Textwatcher for search
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text that is not blank after trimming runs a fresh search over the full global
            // list, rather than narrowing the previous result.
            if (etSearch.getText().toString().trim().length() > 0) {
                String searchText = etSearch.getText().toString().trim();
                CustomSearch(searchText, GlobalData.contact_list);
                is_reload = true;
            } else {
                if (is_reload) {
                    // Restores every contact and hides the empty message that a search with no
                    // matches may have shown.
                    search_list.clear();
                    search_list.addAll(GlobalData.contact_list);
                    tvNoResult.setVisibility(View.GONE);
                    lvTabContacts.setVisibility(View.VISIBLE);
                    objAdapter = new ContactAdapter(getActivity(), R.layout.row_contact_list, search_list);
                    lvTabContacts.setAdapter(objAdapter);
                } else {
                    is_reload = true;
                }
            }
        }
    };

    // SEARCH FUNCTIONALITY
    private void CustomSearch(String searchtext, List<ContactBean> selectedArrayList) {
        // Case- and space-insensitive substring match on the name: "John Smith" becomes
        // "JOHNSMITH" and the text "n s" becomes "NS", which it contains. Matches keep the order
        // of the source list.
        search_list.clear();

        for (int i = 0; i < selectedArrayList.size(); i++) {
            String name = selectedArrayList.get(i).getName().replace(" ", "").toUpperCase();
            String searchterm = searchtext.replace(" ", "").toUpperCase();
            if (name.contains(searchterm)) {
                search_list.add(selectedArrayList.get(i));
            }
        }
        // Each non-empty result gets a new adapter. With no matches, search_list is left empty and
        // only visibility changes, so the hidden list keeps its old adapter.
        if (search_list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
            lvTabContacts.setVisibility(View.VISIBLE);
            objAdapter = new ContactAdapter(getActivity(), R.layout.row_contact_list, search_list);
            lvTabContacts.setAdapter(objAdapter);

        } else {
            tvNoResult.setVisibility(View.VISIBLE);
            lvTabContacts.setVisibility(View.GONE);
        }
    }

    //Show Toast Message
    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showProsessBar() {
        // Not cancelable, so it stays on screen until the invite callback dismisses it, on success
        // or on failure.
        pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void dismissProcessBar() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    //broadcast Receiver for update Contact List
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("filter_contact")) {
                //reset search list
                if (GlobalData.contact_list != null && GlobalData.contact_list.size() > 0) {
                    search_list.clear();
                    search_list.addAll(GlobalData.contact_list);
                }
                if (search_list != null && search_list.size() != 0) {
                    // Sorts list in place with String.compareTo, which is case-sensitive: "Zed"
                    // comes before "alice" because capital letters order first.
                    Collections.sort(list, new Comparator<ContactBean>() {
                        @Override
                        public int compare(ContactBean lhs, ContactBean rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    etSearch.setEnabled(true);
                    search_list.clear();
                    // Rows are refilled from the sorted list and the existing adapter is notified
                    // instead of being replaced.
                    search_list.addAll(list);
                    tvNoResult.setVisibility(View.GONE);
                    lvTabContacts.setVisibility(View.VISIBLE);
                    objAdapter.notifyDataSetChanged();
                } else {
                    // With nothing to show, searching is disabled and the empty message takes the
                    // list's place.
                    etSearch.setEnabled(false);
                    tvNoResult.setVisibility(View.VISIBLE);
                    lvTabContacts.setVisibility(View.GONE);
                }
            }
        }
    };

    //On item click functionality
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Only contacts with is_calraro_user 2 open a chat. Any other value takes the invite path.
        if (search_list.get(position).getIs_calraro_user() == 2) {
            // Chat extras: the receiver's jabber id is the lowercased phone number plus the
            // server_name string, and the sender name is the user's own jabber id with that suffix
            // removed.
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("receiver_username", search_list.get(position).getName());
            intent.putExtra("receiver_name", search_list.get(position).getPhoneNo().toLowerCase().toString());
            intent.putExtra("receiver_jabber_id", search_list.get(position).getPhoneNo().toLowerCase().toString() + getString(R.string.server_name));
            intent.putExtra("sender_name", uilApplication.getUserJabberId().replace(getString(R.string.server_name), ""));
            intent.putExtra("sender_jabber_id", uilApplication.getUserJabberId());
            intent.putExtra("receiver_image", "");
            intent.putExtra("receiver_status", "");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        } else {
            if (NetworkConnectionHelper.isConnectingToInternet(getActivity())) {

                phone_no.clear();
                phone_no.add(search_list.get(position).getPhoneNo());
                showProsessBar();
                // The request carries the single tapped number and the user id from shared
                // preferences, or 0 when none is stored.
                uilApplication.getApiMethods().callinvite_user(new Invite_user(phone_no, String.valueOf(uilApplication.getSharedPreferences().getLong("user_id", 0L))), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        String res = Utils.convertResponseToString(response);
                        dismissProcessBar();
                        // code starts at 100, so a body that fails to parse as JSON goes to the
                        // non-200 branch; with an empty message there, nothing is shown.
                        int code = 100;
                        String message = "";
                        try {
                            JSONObject j_obj = new JSONObject(res);
                            code = j_obj.getInt("code");
                            message = j_obj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sets is_calraro_user to 1 in both lists. Since that is not 2, a later
                        // tap on the same contact still takes the invite path.
                        if (code == 200) {
                            int main_arr_pos = getPosMainarr(phone_no.get(0));
                            int search_arr_pos = getPosSearcharr(phone_no.get(0));
                            if (main_arr_pos != -1) {
                                list.get(main_arr_pos).setIs_calraro_user(1);
                            }
                            if (search_arr_pos != -1) {
                                search_list.get(search_arr_pos).setIs_calraro_user(1);
                            }
                            if (objAdapter != null) {
                                objAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // isAdded guards the getString and getActivity calls, because the
                            // fragment may have been detached while the request was running.
                            if (!message.equalsIgnoreCase("") && isAdded()) {
                                Utils.showAlertDialog(getString(R.string.app_name), message, getActivity());
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network failure the dialog is only dismissed; no message is shown.
                        dismissProcessBar();
                    }
                });

            } else {
                // When offline, tapping a non-user shows the connection failure alert and sends
                // nothing.
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail), getActivity());
            }
        }

    }

    /**
     * Returns the index of the first contact in list whose phone number equals the given one
     * ignoring case, or -1 when none does, for example when list is empty.
     */
    private int getPosMainarr(String phone_no) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (phone_no.equalsIgnoreCase(list.get(i).getPhoneNo())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Same lookup over search_list, which differs from list while a search is active, so a contact
     * can be found in one list and not the other.
     */
    private int getPosSearcharr(String phone_no) {
        int pos = -1;
        for (int i = 0; i < search_list.size(); i++) {
            if (phone_no.equalsIgnoreCase(search_list.get(i).getPhoneNo())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

}
