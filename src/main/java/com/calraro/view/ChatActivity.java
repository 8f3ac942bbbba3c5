/*
 * Runs a one-to-one XMPP chat screen: onNewIntent reads the two users' ids from the launching
 * extras, and init loads their stored history into chatlist, which backs a ChatBaseAdapter. Text
 * and location go straight out through sendMessage. Images, drawings and files are first added by
 * addtoChatList as uploading rows keyed by a random tempId. FilesharingService then uploads them
 * and broadcasts back to filesharingReceiver, which calls sendMessage to stamp the row with the
 * packet id. Local broadcasts registered in onStart bring incoming messages, presence, typing,
 * delivery and reconnect events. DownloadManager fetches received files, and onComplete writes
 * their local path back to the database.
 */
package com.calraro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.Utils.GlobalData;
import com.calraro.Utils.RoundedImageView;
import com.calraro.Utils.Utils;
import com.calraro.Utils.WriteLog;
import com.calraro.baseAdapter.ChatBaseAdapter;
import com.calraro.common.CustomEdittext;
import com.calraro.common.FileChooser;
import com.calraro.common.SoundManager;
import com.calraro.helpers.NetworkConnectionHelper;
import com.calraro.model.PrivateChatModel;
import com.calraro.model.RecentModel;
import com.calraro.request.SendNotification;
import com.calraro.service.FilesharingService;
import com.calraro.xmpp.ChatConnection;
import com.calraro.xmpp.ChatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Besides being the screen, the activity is its own click handler, the edit text's keyboard-hide
 * listener, the Play services connection callback and the adapter's callback target for expand,
 * retry and download.
 */
public class ChatActivity extends ActionBarActivity implements View.OnClickListener, CustomEdittext.KeyBoardHide,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ChatBaseAdapter.OnChatInterface, ChatBaseAdapter.DownLoadFile {

    /**
     * Holds the onStart wall-clock time in milliseconds. onStop turns it into the visible duration
     * and then adds today's stored total. For example, start 1,000,000 and stop 1,060,000 give
     * 60,000; with a stored "30000" the row becomes 90,000.
     */
    private long usagetimediff;
    /**
     * Last elapsedRealtime at which a composing packet went out, so touches on the edit box send
     * at most one per second.
     */
    private long mLastClickTime = 0;
    /**
     * Set from intent extras in onNewIntent. receiverJabberId is the packet target and roster key,
     * while presence and typing broadcasts are matched against receiverName followed by the
     * server_name string.
     */
    private String senderJabberId, receiverJabberId, sendername, receiverUserName, receiverName, DisplayName;
    /**
     * Shared scratch row: sendMessage, addtoChatList and UpdateUploadingStatus each overwrite it,
     * so it only means "the last row touched".
     */
    private PrivateChatModel privateChatModel;
    /**
     * The last outgoing chat packet; its generated packet id becomes the row's status id and is
     * matched later by delivery handling in the database.
     */
    private Message msg;
    private ListView chartLv;
    /**
     * The adapter's backing list. Rows are appended or edited in place, and the list is swapped
     * wholesale after a delivery or a finished download. Positions from getPosForFile index into
     * whichever list is current.
     */
    private ArrayList<PrivateChatModel> chatlist;
    private CustomEdittext edtMessage;
    private UILApplication uilApplication;
    private ChatBaseAdapter chatBaseAdapter;
    private TextView tvReceiverName, tvLastSeen;
    private RoundedImageView imgReceiver;
    private ImageButton btnAttachfile, btnBack, btnLocation;
    private ImageButton btnCanvas;
    public boolean isFromhome = true;
    /**
     * Path of the image most recently chosen for upload. Each result branch checks it is non-empty
     * before starting the service.
     */
    private String imgPath = "";
    /**
     * Request codes: 1011 for the drawing screen and 1012 for the file chooser. Gallery and camera
     * use GlobalData.PICK_IMAGE and GlobalData.CAPTURE_IMAGE.
     */
    private static int CANVASIMAGE = 1011;
    private File fileCamera;


    private String receiverImage, receiver_status;
    /**
     * Output file of the camera capture. It is written into the saved state and restored in
     * onCreate, because the CAPTURE_IMAGE result reads its path even if the activity was recreated
     * while the camera was in front.
     */
    private Uri photoUri;

    private ImageView goImg;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * One-shot last known fix taken in onConnected. It stays null until the client connects and a
     * fix exists, and the location button then shows an alert instead of sending.
     */
    private Location location;

    /**
     * The most recent outgoing payload, its chat type and its tempId, saved before each send so
     * the "reconnect" broadcast can replay it. An empty resource id marks a text or location send;
     * a non-empty one marks an upload that must update its placeholder row.
     */
    private String reconnect_ChatMessage, reconnect_ChatType, reconnect_resourceId;

    private RelativeLayout rlContaier;
    private ImageView expandedImageView;

    /**
     * The zoom-in or zoom-out set now running. Listeners clear it on end or cancel, and both zoom
     * methods cancel it before starting their own.
     */
    private Animator mCurrentAnimator;

    private int mShortAnimationDuration = 500;

    /**
     * Start and final rectangles and the container offset are reused between zoomImageFromThumb
     * and collaspeImage. Collapse animates back to the startBounds left by the latest zoom, so it
     * assumes a zoom has run.
     */
    final Rect startBounds = new Rect();

    final Rect finalBounds = new Rect();
    final Point globalOffset = new Point();
    /**
     * startScale is recomputed on each zoom; startScaleFinal keeps that value for the collapse
     * animation.
     */
    float startScale;
    float startScaleFinal;

    /**
     * Formatted once in onCreate and used as the usage-row key in onStop, so a visit that crosses
     * midnight is counted under the date the screen was created.
     */
    private String currentDate;
    /**
     * Id returned by the latest DownloadManager enqueue; the same id is stored in the
     * application's download map under the message id.
     */
    private long downloadReference;

    private Dialog dialog;
    private DownloadManager downloadManager;
    private static int FILE_CHOOSER = 1012;
    private ProgressDialog progressDialog;
    /**
     * The thumbnail hidden during a zoom; both collapse listeners set its alpha back to 1.
     */
    private View thumbview;

    private ImageView ivImageSelect;

    /**
     * Order matters: uilApplication is set before onNewIntent because that method uses the
     * database helper, and onNewIntent runs before updateUnreadCount and init because both need
     * the ids and receiver fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        Calendar c = Calendar.getInstance();

        currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());

        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        uilApplication = (UILApplication) getApplicationContext();
        // Restores the pending camera target so a CAPTURE_IMAGE result after recreation still
        // knows which file was written.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // Reuses onNewIntent's extra parsing for the launching intent, so both first launch and
        // later intents take the same path.
        onNewIntent(getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // Runs with the ids that onNewIntent just read, before init loads the history for the same
        // pair.
        uilApplication.getDatabaseHelper().updateUnreadCount(senderJabberId, receiverJabberId);
        init();
        // FilesharingService's result comes through the app's LocalBroadcastManager. It is paired
        // with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(filesharingReceiver, new IntentFilter("filter_fileupload_complete"));

    }

    /**
     * Binds the views and listeners, fills the header from the extras and live presence, loads
     * history into a new adapter, and registers the download-complete receiver that onDestroy
     * removes.
     */
    private void init() {

        // init actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.act_chat_actionBar);
        setSupportActionBar(toolbar);
        rlContaier = (RelativeLayout) findViewById(R.id.rlContaier);
        expandedImageView = (ImageView) findViewById(R.id.expanded_image);
        chartLv = (ListView) findViewById(R.id.chat_lv_chat);
        btnAttachfile = (ImageButton) findViewById(R.id.act_chat_btnattachfile);
        btnLocation = (ImageButton) findViewById(R.id.act_chat_btnLocation);
        btnBack = (ImageButton) findViewById(R.id.act_chat_btnBack);
        btnCanvas = (ImageButton) findViewById(R.id.act_chat_btncanvas);
        tvReceiverName = (TextView) findViewById(R.id.act_chat_tvReceiverName);
        tvLastSeen = (TextView) findViewById(R.id.act_chat_tvlastseen);
        imgReceiver = (RoundedImageView) findViewById(R.id.act_chat_imgReceiver);
        edtMessage = (CustomEdittext) findViewById(R.id.activity_chat_edtmessage);

        ivImageSelect = (ImageView) findViewById(R.id.ivImageSelect);
        ivImageSelect.setOnClickListener(this);

        goImg = (ImageView) findViewById(R.id.go_img_chat);
        goImg.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        btnAttachfile.setOnClickListener(this);
        btnCanvas.setOnClickListener(this);
        imgReceiver.setOnClickListener(this);
        tvReceiverName.setOnClickListener(this);

        uilApplication.getImageLoader().displayImage(receiverImage, imgReceiver, uilApplication.getOptions());
        tvReceiverName.setText(receiverUserName);

        // Presence is only asked for while a network is available. Offline, the subtitle is hidden
        // instead of showing stale state.
        if (NetworkConnectionHelper.isConnectingToInternet(this)) {
            if (getPresenceAvailability(receiverJabberId)) {
                tvLastSeen.setText("online");
                tvLastSeen.setVisibility(View.VISIBLE);
            } else {
                // Text reads "last seen : " plus the lowercased time string Utils builds from the
                // last-seen lookup. When the XMPPException is thrown, the subtitle is blanked and
                // hidden.
                try {
                    tvLastSeen.setText("last seen : "
                            + Utils.getTime(Utils.getLastSeen(receiverJabberId, uilApplication)).toString()
                            .toLowerCase());
                    tvLastSeen.setVisibility(View.VISIBLE);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    tvLastSeen.setText("");
                    tvLastSeen.setVisibility(View.GONE);
                }
            }
        } else {
            tvLastSeen.setVisibility(View.GONE);
        }

        // History for this sender and receiver pair becomes the adapter's list. Later updates
        // either mutate this list or swap in a reloaded one.
        chatlist = uilApplication.getDatabaseHelper().getPrivateChatHistory(senderJabberId, receiverJabberId);

        chatBaseAdapter = new ChatBaseAdapter(ChatActivity.this, chatlist, receiverImage);
        chartLv.setAdapter(chatBaseAdapter);
        // The two listener calls route the adapter's row actions back to onImageExpand,
        // onRetryClick and onDownloadClick below.
        chatBaseAdapter.setInterfaceListner(this);
        chatBaseAdapter.setDownLoadFileListner(this);
        chartLv.setDivider(null);
        // Scrolls to the newest row once the adapter has been notified.
        notifyChatList();
        // Hiding the keyboard calls onKeyboardHide, which sends the paused chat state.
        edtMessage.setKeyBoardHideListner(this);

        edtMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches less than 1000 ms after the last send are skipped without moving
                // mLastClickTime. For touches at 0, 400 and 1200 ms, composing goes out at 0 and
                // 1200. Returning false lets the edit box still handle the touch for focus and
                // cursor.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return false;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                startComposing();
                return false;
            }
        });

        // DownloadManager completion is a system broadcast, so this receiver is registered on the
        // activity itself rather than the local manager, and it is removed in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null extras bundle leaves every field as it was. A bundle missing some keys sets those
        // fields to null.
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            receiverUserName = bundle.getString("receiver_username");
            sendername = bundle.getString("sender_name");
            senderJabberId = bundle.getString("sender_jabber_id");
            receiverName = bundle.getString("receiver_name");
            DisplayName = bundle.getString("display_name");

            receiverJabberId = bundle.getString("receiver_jabber_id");

            receiverImage = bundle.getString("receiver_image");
            receiver_status = bundle.getString("receiver_status");

            // Builds the receiver's recent-chats entry: the contact name when one is stored, else
            // the user name. The image from the database replaces the one from the extras, because
            // the second setImage wins.
            RecentModel recentModel = new RecentModel();
            recentModel.setUsername(receiverName);

            // This local DisplayName hides the field of the same name, so the field keeps the
            // value from the extras.
            String DisplayName = uilApplication.getDatabaseHelper().getContactName(recentModel.getUsername());

            if (TextUtils.isEmpty(DisplayName)) {
                recentModel.setName(recentModel.getUsername());
            } else {
                recentModel.setName(DisplayName);
            }
            recentModel.setImage(receiverImage);
            recentModel.setStatus(receiver_status);
            recentModel.setImage(uilApplication.getDatabaseHelper().getUserImage(receiverName));
            recentModel.setMessage("");
            recentModel.setDatetime("");


            // Inserted only when getRecentUserInfo reports no row, so reopening a chat does not
            // add a second entry.
            if (uilApplication.getDatabaseHelper().getRecentUserInfo(receiverName) <= 0) {
                uilApplication.getDatabaseHelper().insertRecentTable(recentModel);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!checkLocation()) {
            enableGooglePlayService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        usagetimediff = System.currentTimeMillis();

        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver,
                new IntentFilter("private_chat"));
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver,
                new IntentFilter("filter_user_presence"));
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver,
                new IntentFilter("filter_COMPOSING_MESSAGE"));
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver,
                new IntentFilter("message_delivered"));
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(receiver,
                new IntentFilter("reconnect"));

    }

    @Override
    protected void onStop() {
        // Disconnects location, then adds this visit's duration to the stored total for
        // currentDate, or inserts a new row. The stored value is parsed as a long, so a
        // non-numeric value would throw here.
        super.onStop();
        mGoogleApiClient.disconnect();
        usagetimediff = System.currentTimeMillis() - usagetimediff;
        uilApplication.getDatabaseHelper().deleteUsage();
        if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate) != null) {
            usagetimediff = usagetimediff
                    + Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
            uilApplication.getDatabaseHelper().updateDateUsage(currentDate, String.valueOf(usagetimediff), 0);
        } else {
            uilApplication.getDatabaseHelper().insertPageUsage(currentDate, String.valueOf(usagetimediff), 0);
        }
        LocalBroadcastManager.getInstance(ChatActivity.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onDestroy() {
        // Removes the two receivers that live for the whole activity: onComplete from init and
        // filesharingReceiver from onCreate.
        super.onDestroy();

        unregisterReceiver(onComplete);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(filesharingReceiver);

    }

    @Override
    public void onBackPressed() {

        if (expandedImageView.getVisibility() == View.VISIBLE) {

            collaspeImage();

        } else {
            finish();
            ChatActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);

        }



    }

    /**
     * A chat-state packet extension whose element name is the status passed in. For example,
     * "paused" serializes to an empty <paused/> element that carries the chat-state namespace.
     * Only the element name changes between instances.
     */
    public class MessagePacketExtension implements PacketExtension {


        private String typingStatus = "";

        public MessagePacketExtension(String status) {
            typingStatus = status;

        }

        @Override
        public String getElementName() {
            return typingStatus;
        }

        @Override
        public String getNamespace() {
            return "http://jabber.org/protocol/chatstates";
        }

        @Override
        public String toXML() {
            return "<" + typingStatus + " xmlns='http://jabber.org/protocol/chatstates'/>";
        }

    }

    /**
     * Records "typing..." in the shared Const.STATUS and sends a body-less packet carrying the
     * composing state to the receiver. Any failure, including a missing connection, is only
     * logged.
     */
    private void startComposing() {
        Const.STATUS = "typing...";
        try {
            Message message = new Message();
            message.addExtension(new MessagePacketExtension("composing"));
            message.setTo(receiverJabberId);
            uilApplication.getXmppConnection().sendPacket(message);

        } catch (Exception e) {
            Utils.writeException(e.getMessage(), ChatActivity.this);
            e.printStackTrace();
        }
    }

    /**
     * Sends the paused chat state and sets Const.STATUS to "paused". It runs after each successful
     * send and when the keyboard hides.
     */
    private void pauseComposing() {
        try {
            Const.STATUS = "paused";
            Message message = new Message();
            message.addExtension(new MessagePacketExtension("paused"));
            message.setTo(receiverJabberId);
            uilApplication.getXmppConnection().sendPacket(message);

        } catch (Exception e) {
            Utils.writeException(e.getMessage(), ChatActivity.this);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == goImg) {

            if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                if (!TextUtils.isEmpty(edtMessage.getText().toString())) {

                    // Line breaks are turned into HTML breaks before sending, so "hi\nthere" goes
                    // out as "hi<br />there".
                    String str = edtMessage.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                    // Stashed before any attempt, so if a ChatConnection is started below, the
                    // "reconnect" broadcast can replay exactly this text.
                    reconnect_ChatMessage = str;
                    reconnect_ChatType = "text";
                    reconnect_resourceId = "";

                    // Sends only over a connected and authenticated connection. Otherwise a
                    // ChatConnection task is started and the message waits for the reconnect
                    // broadcast.
                    if (uilApplication.getXmppConnection() != null && uilApplication.getXmppConnection().isConnected()
                            && uilApplication.getXmppConnection().isAuthenticated()) {
                        try {
                            sendMessage(str, "text", "");
                            pauseComposing();

                        } catch (Exception e) {
                            // The nested catch, and the reconnect inside it, run only when logging
                            // itself throws. A failed send is otherwise just logged, and
                            // sendMessage already catches its own exceptions.
                            try {
                                Utils.writeException(e.getMessage(), ChatActivity.this);
                                e.printStackTrace();
                            } catch (Exception ex) {
                                Utils.writeException(ex.getMessage(), ChatActivity.this);
                                ex.printStackTrace();
                                if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                                    ChatConnection chatConnection = new ChatConnection(uilApplication,
                                            ChatActivity.this);
                                    chatConnection.execute();
                                }
                            }
                        }
                    } else {
                        if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                            ChatConnection chatConnection = new ChatConnection(uilApplication, this);
                            chatConnection.execute();
                        }
                    }

                } else {

                    Utils.showAlertDialog(getString(R.string.app_name), "Please write some message", ChatActivity.this);
                }
            } else {
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail),
                        ChatActivity.this);
            }

        } else if (v == btnAttachfile) {

            if (NetworkConnectionHelper.isConnectingToInternet(this)) {
                Camera_Dialog();

            } else {
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail),
                        ChatActivity.this);
            }

        } else if (v == btnBack) {
            finish();
            this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        } else if (v == btnLocation) {

            if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                if (location != null) {
                    // The payload is "latitude,longitude" from the last fix, for example
                    // "12.97,77.59", stored as type "location" for replay.
                    reconnect_ChatMessage = location.getLatitude() + "," + location.getLongitude();
                    reconnect_ChatType = "location";
                    reconnect_resourceId = "";
                    if (uilApplication.getXmppConnection() != null && uilApplication.getXmppConnection().isConnected()
                            && uilApplication.getXmppConnection().isAuthenticated()) {
                        try {
                            sendMessage(location.getLatitude() + "," + location.getLongitude(), "location", "");
                            pauseComposing();

                        } catch (Exception e) {
                            try {
                                Utils.writeException(e.getMessage(), ChatActivity.this);
                                e.printStackTrace();
                            } catch (Exception ex) {
                                Utils.writeException(ex.getMessage(), ChatActivity.this);
                                ex.printStackTrace();
                                if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                                    ChatConnection chatConnection = new ChatConnection(uilApplication,
                                            ChatActivity.this);
                                    chatConnection.execute();
                                }
                            }
                        }
                    } else {
                        if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                            ChatConnection chatConnection = new ChatConnection(uilApplication, this);
                            chatConnection.execute();
                        }
                    }

                } else {

                    Utils.showAlertDialog(getString(R.string.app_name), "Cant get User Current Location",
                            ChatActivity.this);
                }
            } else {
                Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail),
                        ChatActivity.this);
            }
        } else if (v == ivImageSelect) {

            // Opens the camera directly, with the same capture setup as the attach dialog's camera
            // option.
            if (NetworkConnectionHelper.isConnectingToInternet(this)) {
                Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = System.currentTimeMillis() + ".jpg";
                // The target Uri is kept in photoUri because the CAPTURE_IMAGE result branch reads
                // the photo from that path.
                photoUri = getPhotoFileUri(fileName);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intentCamera.putExtra("return-data", true);
                startActivityForResult(intentCamera, GlobalData.CAPTURE_IMAGE);
            } else {
                Utils.showAlertDialog(getString(R.string.app_name),
                        getString(R.string.connection_fail), ChatActivity.this);
            }

        } else if (v == btnCanvas) {
            if (NetworkConnectionHelper.isConnectingToInternet(this)) {
                // The drawing screen returns its saved picture through the IMAGEPATH extra,
                // handled by the CANVASIMAGE branch of onActivityResult.
                Intent intent = new Intent(this, Drawing_Activity.class);
                startActivityForResult(intent, CANVASIMAGE);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            } else {
                Utils.showAlertDialog(this.getString(R.string.app_name),
                        this.getString(R.string.connection_fail), ChatActivity.this);
            }
        } else if (v == imgReceiver || v == tvReceiverName) {
            if (NetworkConnectionHelper.isConnectingToInternet(this)) {
                // Opens the receiver's profile by user name, with ISONLYVIEW set to true.
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("USERNAME", receiverName);
                intent.putExtra("ISONLYVIEW", true);
                startActivity(intent);
                this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            } else {
                Utils.showAlertDialog(this.getString(R.string.app_name),
                        this.getString(R.string.connection_fail), ChatActivity.this);
            }
        }

    }

    /**
     * Returns a file Uri in Pictures/ChatActivity/Calraro/Calraro_SentImages, for example
     * ".../<millis>.jpg". It returns null when external storage is not mounted.
     */
    public Uri getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted
        Uri file = null;

        if (isExternalStorageAvailable()) {
            // Get storage directory for photos
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    ChatActivity.class.getSimpleName());

            // The outcome of mkdirs here is not acted on; the nested folder below is created
            // either way.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            }

            // The actual target folder is two levels below the pictures subfolder. mkdirs creates
            // any missing parents in one call.
            File calraroPath = new File(mediaStorageDir.getPath() + File.separator + "Calraro" + File.separator
                    + "Calraro_SentImages" + File.separator);

            if (!calraroPath.exists()) {
                calraroPath.mkdirs();
            }

            // Create the file target for the image
            file = Uri.fromFile(new File(calraroPath + File.separator + fileName));
        }
        // Return the file target for the photo based on filename
        return file;
    }

    /**
     * Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY and every other state give false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True when either the GPS or the network provider is on. A provider lookup that throws is
     * logged and counted as disabled.
     */
    private boolean checkLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Utils.writeException(ex.getMessage(), ChatActivity.this);
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Utils.writeException(ex.getMessage(), ChatActivity.this);
        }

        return gps_enabled || network_enabled;

    }

    private void enableGooglePlayService() {
        // The 30 s interval and 5 s fastest interval only describe the needs being checked against
        // device settings; this request is not used to receive updates.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // setAlwaysShow asks Play services to show the enable dialog without its "never" option.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts, by showing the system dialog under request code
                // 1000. Success and unchangeable settings are ignored.
                switch (status.getStatusCode()) {


                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            status.startResolutionForResult(ChatActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            Utils.writeException(e.getMessage(), ChatActivity.this);
                        }
                        break;


                }
            }
        });

    }

    /**
     * Sends one chat packet and records it. A blank body after trim does nothing. The packet body
     * is "<chattype>#&#<payload>", escaped with StringEscapeUtils.escapeJava, with a
     * delivery-receipt request added. Uploaded kinds update their placeholder row by tempId, and
     * other kinds add a new row. Every exception is logged here, so callers never see one.
     */
    private void sendMessage(String messageBody, String chattype, String tempId) {
        try {

            if (messageBody.trim().length() > 0) {

                privateChatModel = new PrivateChatModel();
                // The input is cleared before the packet is built, including for file sends
                // triggered by the upload broadcast.
                edtMessage.setText("");
                edtMessage.requestFocusFromTouch();
                final String chatReceivedTime = ChatUtils.convertCurrentTime("yyyyMMdd'T'HH:mm:ss");
                final String defaultCurrentTime = ChatUtils.convertCurrentTime("yyyy-MM-dd HH:mm:ss");

                msg = new Message(receiverJabberId, Message.Type.chat);

                msg.setFrom(uilApplication.getUserJabberId());
                // Smack assigns the packet id on construction. It becomes the row's status id, the
                // key that later replaces the tempId.
                String packetId = msg.getPacketID();

                // For file and image, messageBody is "<path>#&#<file_name>" and only the file name
                // is sent. So "/sdcard/a.jpg#&#abc.jpg" with type image becomes "image#&#abc.jpg".
                // Text "hi" becomes "text#&#hi", and video keeps its whole payload.
                if (chattype.equalsIgnoreCase("file") || chattype.equalsIgnoreCase("image")) {
                    msg.setBody(StringEscapeUtils.escapeJava(chattype + "#&#" + messageBody.split("#&#")[1]));
                } else {
                    msg.setBody(StringEscapeUtils.escapeJava(chattype + "#&#" + messageBody));
                }
                DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
                uilApplication.getXmppConnection().sendPacket(msg);

                // When the roster presence type is not available, also pushes a server
                // notification. The sender is the "display" preference, defaulting to sendername,
                // and text messages include the body, for example "Ann : hi".
                if (!uilApplication.getXmppConnection().getRoster().getPresence(receiverJabberId)
                        .getType().name().equalsIgnoreCase(Presence.Type.available.name())) {

                    String notification_msg = "";

                    if (chattype.equalsIgnoreCase("file")) {
                        notification_msg = " has sent you File";
                    } else if (chattype.equalsIgnoreCase("image")) {
                        notification_msg = " has sent you Image";
                    } else if (chattype.equalsIgnoreCase("location")) {
                        notification_msg = " has sent you Location";
                    } else if (chattype.equalsIgnoreCase("video")) {
                        notification_msg = " has sent you Video";
                    } else {
                        notification_msg = " : " + messageBody;
                    }

                    String notification = uilApplication.getSharedPreferences().getString("display", sendername) + notification_msg;

                    sendMessageOfflineUser(receiverName, notification);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.getDefault());

                // File, image and video rows already exist from addtoChatList. Here the row found
                // by tempId is marked uploaded ("1"), gets the packet id, and the database swaps
                // tempId for packetId. If no row matches, nothing local changes.
                if (chattype.equalsIgnoreCase("file") || chattype.equalsIgnoreCase("image") || chattype.equalsIgnoreCase("video")) {
                    int pos = getPosForFile(tempId);
                    if (pos != -1) {
                        WriteLog.E(ChatActivity.class.getSimpleName(), "POSITION IS : " + pos);

                        privateChatModel = chatlist.get(pos);
                        privateChatModel.setIs_uploading(false);
                        privateChatModel.setStatusId(packetId);
                        privateChatModel.setUpload_status("1");
                        uilApplication.getDatabaseHelper().updatePacketID(tempId, packetId);

                        String formattedRecentDate = String.valueOf(System.currentTimeMillis());

                        // The recent-chats entry stores the part before "#&#", which is the local
                        // path.
                        uilApplication.getDatabaseHelper().updateRecentDateTime(receiverName, StringEscapeUtils.escapeJava(messageBody.split("#&#")[0]), chattype, formattedRecentDate);
                        chatlist.set(pos, privateChatModel);
                    }

                } else {

                    // Text and location get a new row whose status id is the packet id, both in
                    // the list and in the database, marked "send" and unread by the receiver.
                    privateChatModel.setChatMessage(StringEscapeUtils.escapeJava(messageBody));
                    privateChatModel.setChatReceivedTime(ChatUtils.getChatTime(ChatActivity.this, chatReceivedTime, sdf));
                    privateChatModel.setSenderName(sendername);
                    privateChatModel.setReceiverName(receiverName);
                    privateChatModel.setSenderJabberId(senderJabberId);
                    privateChatModel.setReceiverJabberId(receiverJabberId);
                    privateChatModel.setMessageReceived(0);
                    privateChatModel.setRead(0);
                    privateChatModel.setIs_uploading(false);
                    privateChatModel.setCurrentTime(defaultCurrentTime);
                    privateChatModel.setMessage_status("send");
                    privateChatModel.setChattype(chattype);
                    privateChatModel.setStatusId(packetId);
                    chatlist.add(privateChatModel);

                    uilApplication.getDatabaseHelper().insertPrivateChatHistory(receiverJabberId, senderJabberId,
                            receiverName, sendername, StringEscapeUtils.escapeJava(messageBody), 0, 0,
                            ChatUtils.getChatTime(ChatActivity.this, chatReceivedTime, sdf), packetId, "send",
                            defaultCurrentTime, chattype, "", "");

                    String formattedRecentDate = String.valueOf(System.currentTimeMillis());

                    uilApplication.getDatabaseHelper().updateRecentDateTime(receiverName, StringEscapeUtils.escapeJava(messageBody), chattype, formattedRecentDate);

                }

                notifyChatList();

                // The send sound plays only in normal ringer mode, so silent and vibrate stay
                // quiet.
                final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // if sound mode is normal, play sound
                if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    SoundManager.playSound(SoundManager.SOUND_SEND_MESSAGE, 1);
                }

            }
        } catch (Exception e) {
            Utils.writeException(e.getMessage(), ChatActivity.this);
            e.printStackTrace();
        }
    }

    /**
     * Posts the offline notification through Retrofit's asynchronous callback. Only a JSON "code"
     * of 200 is logged as success; other codes, parse errors and transport failures are just
     * logged.
     */
    private void sendMessageOfflineUser(String name, String message) {

        uilApplication.getApiMethods().callSendNotification(new SendNotification(message, name), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                String res = Utils.convertResponseToString(response);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {

                        WriteLog.E(ChatActivity.class.getSimpleName(), "Success in sending message");

                    }
                } catch (Exception e) {

                    Utils.writeException(e.getMessage(), ChatActivity.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                WriteLog.E(ChatActivity.class.getSimpleName(), "Error in sending message");
            }
        });


    }

    /**
     * Posted to the list's queue so the refresh runs on the UI thread after pending layout; this
     * lets receivers call it. It scrolls to the last row and logs each row's upload status.
     */
    private void notifyChatList() {
        try {
            chartLv.post(new Runnable() {

                @Override
                public void run() {
                    chatBaseAdapter.notifyDataSetChanged();
                    chartLv.smoothScrollToPosition(chatlist.size());
                    chartLv.setSelection(chatlist.size() - 1);

                    for (int i = 0; i < chatlist.size(); i++) {
                        WriteLog.E(ChatActivity.class.getSimpleName(), "STATUS IS : " + chatlist.get(i).getUpload_status());
                    }

                }
            });
        } catch (Exception e) {
            Utils.writeException(e.getMessage(), ChatActivity.this);
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyboardHide() {
        pauseComposing();
    }

    /**
     * Reads the last known fix once per connection. The request built here is never used to
     * subscribe, so location does not update while the screen stays open.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000); // Update location every second
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(ChatActivity.class.getSimpleName(), "fail");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(ChatActivity.class.getSimpleName(), "fail");
    }

    /**
     * Handles the five local actions registered in onStart. Each branch only reacts to events for
     * the current receiver, except delivery, which reloads this pair's whole history.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("private_chat")) {
                if (intent.getExtras() != null) {
                    // Accepts an incoming message only when the id that ChatUtils.getJabberId
                    // derives from the "jid" extra matches the open conversation. Other chats'
                    // messages are dropped here.
                    if (ChatUtils.getJabberId(intent.getExtras().getString("jid"))
                            .equalsIgnoreCase(receiverJabberId)) {

                        PrivateChatModel privateChatModel = intent.getParcelableExtra("chat_message");

                        if (privateChatModel != null) {
                            // Updates the unread state by the message's status id before the row
                            // is shown.
                            uilApplication.getDatabaseHelper().updateUnreadMsg(senderJabberId, receiverJabberId, privateChatModel.getStatusId());

                            // The row appended is read again from the extra, so it is a separate
                            // instance from the one checked above.
                            chatlist.add(intent.getParcelableExtra("chat_message"));

                        }

                        if (chatBaseAdapter != null) {

                            notifyChatList();
                        }

                    }

                }
            } else if (intent.getAction().equalsIgnoreCase("filter_user_presence")) {
                String presence_from = "";
                if (intent.getExtras() != null) {
                    presence_from = intent.getExtras().getString("presence_from");
                }
                // Compared against receiverName followed by the server_name string. A missing
                // extra leaves presence_from empty, which never matches a non-empty receiver
                // address.
                if (presence_from.equalsIgnoreCase(receiverName + getString(R.string.server_name))) {


                    if (getPresenceAvailability(presence_from)) {
                        tvLastSeen.setText("online");
                        tvLastSeen.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            tvLastSeen.setVisibility(View.VISIBLE);
                            tvLastSeen.setText("last seen : "
                                    + Utils.getTime(Utils.getLastSeen(presence_from, uilApplication)).toString()
                                    .toLowerCase());
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            tvLastSeen.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("filter_COMPOSING_MESSAGE")) {

                // A "typing..." status for this contact shows typing. Any other status for the
                // same contact restores online or last-seen text, the same way init does.
                String recever_name = intent.getExtras().getString("RECEVER_JABBER_ID");
                if (intent.getExtras().get("status").toString().equalsIgnoreCase("typing...")
                        && recever_name.equalsIgnoreCase(receiverName + getString(R.string.server_name))) {
                    tvLastSeen.setText("typing...");
                    tvLastSeen.setVisibility(View.VISIBLE);

                } else if (recever_name.equalsIgnoreCase(receiverName + getString(R.string.server_name))) {
                    if (getPresenceAvailability(recever_name)) {
                        tvLastSeen.setText("online");
                        tvLastSeen.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            tvLastSeen.setText("last seen : "
                                    + Utils.getTime(Utils.getLastSeen(recever_name, uilApplication)).toString()
                                    .toLowerCase());
                            tvLastSeen.setVisibility(View.VISIBLE);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            tvLastSeen.setText("");
                            tvLastSeen.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(
                    "message_delivered")) {
                // Delivery changes are read back from the database rather than patched in memory,
                // so the list and the adapter both move to the fresh copy.
                chatlist = uilApplication.getDatabaseHelper().getPrivateChatHistory(senderJabberId, receiverJabberId);

                chatBaseAdapter.swapItems(chatlist);
                notifyChatList();
            } else if (intent.getAction().equalsIgnoreCase("reconnect")) {

                // An empty resource id replays a text or location send. Otherwise the upload send
                // is replayed with its tempId, so sendMessage updates the placeholder instead of
                // adding a row.
                if (TextUtils.isEmpty(reconnect_resourceId)) {
                    sendMessage(reconnect_ChatMessage, reconnect_ChatType, "");
                    pauseComposing();

                } else {
                    sendMessage(reconnect_ChatMessage, reconnect_ChatType, reconnect_resourceId);

                }
            }

        }
    };

    /**
     * False when there is no connection. Otherwise it is true only when the roster presence for
     * that address has type available.
     */
    private boolean getPresenceAvailability(String presence_from) {
        boolean isPresence = false;

        if (uilApplication.getXmppConnection() != null) {
            isPresence = uilApplication.getXmppConnection().getRoster()
                    .getPresence(presence_from).getType().name()
                    .equalsIgnoreCase(Presence.Type.available.name());
        }

        return isPresence;
    }

    @Override
    public void onImageExpand(View imageView, String path) {

        zoomImageFromThumb(imageView, path);
    }

    /**
     * Resets the row's upload status to "0" in the database and the list, then restarts
     * FilesharingService with the same tempId. The finishing broadcast then finds the same row.
     * The stored chat message is the escaped path written by addtoChatList.
     */
    @Override
    public void onRetryClick(PrivateChatModel privateChatModel) {


        if (NetworkConnectionHelper.isConnectingToInternet(this)) {
            uilApplication.getDatabaseHelper().updateUploadingStatus(privateChatModel.getTempID(), "0");
            UpdateUploadingStatus(privateChatModel.getTempID(), "0", "");
            Intent intent = new Intent(this, FilesharingService.class);
            intent.putExtra("IMAGEPATH", privateChatModel.getChatMessage());
            intent.putExtra("CHATTYPE", privateChatModel.getChattype());
            intent.putExtra("TEMPID", privateChatModel.getTempID());
            startService(intent);
        } else {
            Utils.showAlertDialog(getString(R.string.app_name),
                    getString(R.string.connection_fail), ChatActivity.this);
        }

    }

    /**
     * Builds the attach dialog with camera, gallery, file and cancel choices. Each choice
     * dismisses the dialog and starts an activity whose result comes back to onActivityResult.
     */
    private void Camera_Dialog() {
        dialog = new Dialog(this);
        dialog.setTitle("Select");
        dialog.setContentView(R.layout.dialog_camera);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                // Returning true for every key consumes them all; only back dismisses the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        TextView tvCamera = (TextView) dialog.findViewById(R.id.tvCamera);
        TextView tvGallery = (TextView) dialog.findViewById(R.id.tvGallery);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvPickFile = (TextView) dialog.findViewById(R.id.tvPickfile);

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = System.currentTimeMillis() + ".jpg";
                photoUri = getPhotoFileUri(fileName);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intentCamera.putExtra("return-data", true);
                startActivityForResult(intentCamera, GlobalData.CAPTURE_IMAGE);
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                // The gallery result arrives as a content Uri, which the PICK_IMAGE branch
                // resolves to a file path.
                startActivityForResult(intent, GlobalData.PICK_IMAGE);
            }
        });

        tvPickFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ChatActivity.this, FileChooser.class);
                // FileChooser answers with a "fileSelected" path string, handled by the
                // FILE_CHOOSER branch.
                startActivityForResult(intent, FILE_CHOOSER);
            }
        });


        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture is ignored entirely. That includes the location-settings
        // resolution started with request code 1000.
        if (resultCode != RESULT_CANCELED) {
            // Closes the attach dialog if it is still showing when a result arrives.
            if (dialog != null) {
                dialog.dismiss();
            }
            // PICK_IMAGE is the gallery pick started from the attach dialog. The picked image's
            // file path comes from the media DATA column.
            if (requestCode == GlobalData.PICK_IMAGE) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // A null data Uri, cursor or path throws NullPointerException, which the catch
                    // below logs, dropping the pick.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
                            null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();


                    File fileSource = new File(filePath);
                    File fileDest = new File(Utils.generateSentFilePath(ChatActivity.this));

                    // Pictures over 1,048,576 bytes go through Utils.decodeFile into a new path
                    // from generateSentFilePath, and that copy is uploaded. Smaller ones are
                    // uploaded from their own path. For example, a 3,000,000-byte photo uses the
                    // copy and a 500,000-byte one uses the original.
                    if (fileSource.length() > 1048576L) {
                        Utils.decodeFile(fileSource, fileDest);
                        imgPath = fileDest.getAbsolutePath();
                    } else {
                        imgPath = filePath;
                    }

                    if (!imgPath.equalsIgnoreCase("")) {
                        if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                            // The limit is checked after any shrinking. Oversized files show
                            // max_limit_msg filled with the display form of the limit.
                            if (new File(imgPath).length() <= Const.MAX_FILESHARE_LIMIT) {

                                // The random tempId ties the placeholder row, the service extras,
                                // the completion broadcast and the later packet-id update
                                // together. The row is added before the service starts, so it
                                // already exists when the broadcast returns.
                                String tempId = UUID.randomUUID().toString();
                                addtoChatList(imgPath, "image", tempId);
                                Intent intentFileShareService = new Intent(ChatActivity.this,
                                        FilesharingService.class);
                                intentFileShareService.putExtra("IMAGEPATH", imgPath);
                                intentFileShareService.putExtra("CHATTYPE", "image");
                                intentFileShareService.putExtra("TEMPID", tempId);
                                startService(intentFileShareService);
                            } else {
                                Utils.showAlertDialog(getString(R.string.app_name),
                                        getString(R.string.max_limit_msg,
                                                Const.DISPLAY_MAX_FILESHARE_LIMIT), ChatActivity.this);
                            }
                        } else {
                            Utils.showAlertDialog(getString(R.string.app_name),
                                    getString(R.string.connection_fail), ChatActivity.this);
                        }
                    }
                } catch (NullPointerException e) {
                    Utils.writeException(e.getMessage(), ChatActivity.this);
                    e.printStackTrace();
                }
            } else if (requestCode == GlobalData.CAPTURE_IMAGE) {
                try {
                    // Source and destination are the same file here, so an oversized capture is
                    // rewritten in place and imgPath stays the camera path.
                    imgPath = photoUri.getPath();

                    File fileSource = new File(imgPath);
                    File fileDest = new File(imgPath);

                    if (fileSource.length() > 1048576L) {
                        Utils.decodeFile(fileSource, fileDest);
                    }
                    if (!imgPath.equalsIgnoreCase("")) {
                        if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                            if (new File(imgPath).length() <= Const.MAX_FILESHARE_LIMIT) {
                                String tempId = UUID.randomUUID().toString();
                                addtoChatList(imgPath, "image", tempId);
                                Intent intentFileShareService = new Intent(ChatActivity.this,
                                        FilesharingService.class);
                                intentFileShareService.putExtra("IMAGEPATH", imgPath);
                                intentFileShareService.putExtra("CHATTYPE", "image");
                                intentFileShareService.putExtra("TEMPID", tempId);
                                startService(intentFileShareService);
                            } else {
                                Utils.showAlertDialog(getString(R.string.app_name),
                                        getString(R.string.max_limit_msg,
                                                Const.DISPLAY_MAX_FILESHARE_LIMIT), ChatActivity.this);
                            }
                        } else {
                            Utils.showAlertDialog(getString(R.string.app_name),
                                    getString(R.string.connection_fail), ChatActivity.this);
                        }
                    }
                } catch (NullPointerException e) {
                    Utils.writeException(e.getMessage(), ChatActivity.this);
                    e.printStackTrace();
                } catch (Exception e) {
                    Utils.writeException(e.getMessage(), ChatActivity.this);
                    e.printStackTrace();
                }
            } else if (requestCode == GlobalData.ACTION_REQUEST_CROP) {
                // The cropped bitmap from the "data" extra is saved by saveFileToSDCard and
                // uploaded like the other images. A missing bitmap shows service_fail, and any
                // exception is dropped silently.
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");

                        if (photo != null) {
                            imgPath = saveFileToSDCard(photo);
                            if (!imgPath.equalsIgnoreCase("")) {
                                if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                                    if (new File(imgPath).length() <= Const.MAX_FILESHARE_LIMIT) {
                                        String tempId = UUID.randomUUID().toString();
                                        addtoChatList(imgPath, "image", tempId);
                                        Intent intentFileShareService = new Intent(ChatActivity.this,
                                                FilesharingService.class);
                                        intentFileShareService.putExtra("IMAGEPATH", imgPath);
                                        intentFileShareService.putExtra("CHATTYPE", "image");
                                        intentFileShareService.putExtra("TEMPID", tempId);
                                        startService(intentFileShareService);
                                    } else {
                                        Utils.showAlertDialog(getString(R.string.app_name),
                                                getString(R.string.max_limit_msg,
                                                        Const.DISPLAY_MAX_FILESHARE_LIMIT), ChatActivity.this);
                                    }
                                } else {
                                    Utils.showAlertDialog(getString(R.string.app_name),
                                            getString(R.string.connection_fail), ChatActivity.this);
                                }
                            }
                        } else {
                            Utils.showAlertDialog(getString(R.string.app_name),
                                    getString(R.string.service_fail), ChatActivity.this);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == CANVASIMAGE) {
                // The drawing arrives as a file path and takes the same 1,048,576-byte shrink rule
                // as a gallery pick.
                String imagepath = data.getStringExtra("IMAGEPATH");

                File fileSource = new File(imagepath);
                File fileDest = new File(Utils.generateSentFilePath(ChatActivity.this));

                if (fileSource.length() > 1048576L) {
                    Utils.decodeFile(fileSource, fileDest);
                    imgPath = fileDest.getAbsolutePath();

                } else {
                    imgPath = imagepath;
                }


                if (!TextUtils.isEmpty(imgPath)) {
                    if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {


                        if (new File(imgPath).length() <= Const.MAX_FILESHARE_LIMIT) {
                            String tempId = UUID.randomUUID().toString();
                            addtoChatList(imgPath, "image", tempId);
                            Intent intentFileShareService = new Intent(ChatActivity.this,
                                    FilesharingService.class);
                            intentFileShareService.putExtra("IMAGEPATH", imgPath);
                            intentFileShareService.putExtra("CHATTYPE", "image");
                            intentFileShareService.putExtra("TEMPID", tempId);
                            startService(intentFileShareService);
                        } else {
                            Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.max_limit_msg,
                                    Const.DISPLAY_MAX_FILESHARE_LIMIT), ChatActivity.this);
                        }
                    } else {
                        Utils.showAlertDialog(getString(R.string.app_name), getString(R.string.connection_fail),
                                ChatActivity.this);
                    }
                }

            } else if (requestCode == FILE_CHOOSER) {

                // Chosen files are never shrunk. They are only checked against the limit and sent
                // with chat type "file".
                String fileSelected = data.getStringExtra("fileSelected");
                if (!TextUtils.isEmpty(fileSelected)) {

                    if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                        if (new File(fileSelected).length() <= Const.MAX_FILESHARE_LIMIT) {

                            String tempId = UUID.randomUUID().toString();
                            addtoChatList(fileSelected, "file", tempId);
                            Intent intentFileShareService = new Intent(ChatActivity.this,
                                    FilesharingService.class);
                            intentFileShareService.putExtra("IMAGEPATH", fileSelected);
                            intentFileShareService.putExtra("CHATTYPE", "file");
                            intentFileShareService.putExtra("TEMPID", tempId);
                            startService(intentFileShareService);
                        } else {
                            Utils.showAlertDialog(getString(R.string.app_name),
                                    getString(R.string.max_limit_msg,
                                            Const.DISPLAY_MAX_FILESHARE_LIMIT), ChatActivity.this);
                        }
                    } else {
                        Utils.showAlertDialog(getString(R.string.app_name),
                                getString(R.string.connection_fail), ChatActivity.this);
                    }
                }
            } else {
                // Other request codes, including 1000 from the location-settings dialog, go to the
                // superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Returns the media DATA column of the first row for the Uri. The cursor is closed before
     * returning.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        res = cursor.getString(idx);
        cursor.close();

        return res;
    }

    private String saveFileToSDCard(Bitmap photo) {
        // Writes the bitmap as PNG under saved_images on external storage. PNG is lossless, so the
        // quality value 90 has no effect. The path is returned even if the write failed.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // The name uses a random number from 0 to 9999, and a file already at that name is deleted
        // first, so a repeat number replaces the older image.
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".png";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            Utils.writeException(e.getMessage(), ChatActivity.this);
            e.printStackTrace();
        }

        return file.getPath();

    }

    /**
     * Animates a thumbnail into the full-screen image view. Both rectangles are made relative to
     * rlMain, and the start rectangle is widened on one axis to match the final aspect ratio. The
     * image then slides and scales from there, and the bounds and scale are kept for
     * collaspeImage.
     */
    private void zoomImageFromThumb(final View thumbView, String path) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        thumbview = thumbView;

        if (path.startsWith("http")) {
            uilApplication.getImageLoader().displayImage(path, expandedImageView, uilApplication.getOptions());
        } else {
            uilApplication.getImageLoader().displayImage("file:///" + path, expandedImageView, uilApplication.getOptions());
        }


        thumbView.getGlobalVisibleRect(startBounds);

        findViewById(R.id.rlMain).getGlobalVisibleRect(finalBounds, globalOffset);

        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // When the final area is wider in ratio, the scale follows height and the start grows
        // sideways; otherwise it follows width and grows vertically. For a 100x100 thumb and a
        // 1000x2000 target, the scale is 0.1, the start height becomes 200, and top and bottom
        // each move out by 50.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hiding the thumbnail and the chat container leaves only the expanded image on screen
        // during the zoom.
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);
        rlContaier.setVisibility(View.GONE);

        // The pivot is at the top-left, so scaling lines up with the X and Y animation, which
        // moves that corner.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y,
                        startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;


        // Copied for the collapse, because startScale is overwritten if another zoom begins.
        startScaleFinal = startScale;

        expandedImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                collaspeImage();
            }
        });
    }

    /**
     * Reverses the last zoom to its saved startBounds and startScaleFinal. The chat container
     * reappears at once, and whether the animation ends or is cancelled, the thumbnail comes back
     * and the image view hides.
     */
    private void collaspeImage() {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        rlContaier.setVisibility(View.VISIBLE);
        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbview.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbview.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    @Override
    public void onDownloadClick(String messageid, String msg) {

        // The adapter passes the message id first; downloadcontentfile takes the URL first.
        downloadcontentfile(msg, messageid);

    }

    /**
     * Starts a DownloadManager download of a received file unless one for the same message is
     * still running. The application's map from message id to download id persists across activity
     * instances and is used to look up the earlier download.
     */
    private void downloadcontentfile(String msg, String messageid) {

        int status = -2;

        if (NetworkConnectionHelper.isConnectingToInternet(this)) {


            if (uilApplication.getHasmapforDownload().size() > 0) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();

                if (uilApplication.getHasmapforDownload().get(messageid) != null) {

                    myDownloadQuery.setFilterById(uilApplication.getHasmapforDownload().get(messageid));

                    Cursor cursor = downloadManager.query(myDownloadQuery);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                status = checkStatus(cursor);
                            }
                        }
                        cursor.close();
                    }
                }

            }

            // -2 is the sentinel for "no earlier download found". So a new request is enqueued
            // unless a running one exists, and that includes re-downloading after pending, paused,
            // failed or successful states.
            if (status == -2 || status != DownloadManager.STATUS_RUNNING) {

                // The file name is the last path segment of the URL, so ".../files/a.pdf" saves as
                // a.pdf under the app_name folder on external storage.
                String filename = msg.split("/")[msg.split("/").length - 1];
                Uri Download_Uri = Uri.parse(msg);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                File saveFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                        + "/" + filename);


                // Both Wi-Fi and mobile data are allowed, but roaming is not.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                        DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle("Downloading Product");
                // The description carries "<text>#&#<local path>#&#<message id>". onComplete
                // splits it back, taking index 1 as the path and index 2 as the message id.
                request.setDescription("Android Data download using DownloadManager.#&#" + saveFile + "#&#" + messageid);
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdirs();
                }

                Uri uri = Uri.fromFile(saveFile);
                request.setDestinationUri(uri);

                downloadReference = downloadManager.enqueue(request);
                // The map now points at the new download, so a later click checks this one's
                // status.
                uilApplication.getHasmapforDownload().put(messageid, downloadReference);

            }
        }
    }

    /**
     * Looks up the finished download by its id, with -1 when the extra is missing. On success it
     * writes the local path into the message row and reloads the history. Failed, paused, pending
     * and running results only toast, showing the reason code where there is one.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)).split("#&#")[1];
                int status = c.getInt(columnIndex);
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = c.getInt(columnReason);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    String msgid = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)).split("#&#")[2];
                    String msg = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)).split("#&#")[1];
                    uilApplication.getDatabaseHelper().updateMessage(msgid, msg);
                    if (chatlist != null) {
                        chatlist = uilApplication.getDatabaseHelper().getPrivateChatHistory(senderJabberId, receiverJabberId);
                        chatBaseAdapter.swapItems(chatlist);
                        notifyChatList();
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(ChatActivity.this, "FAILED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();

                } else if (status == DownloadManager.STATUS_PAUSED) {
                    Toast.makeText(ChatActivity.this, "PAUSED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_PENDING) {
                    Toast.makeText(ChatActivity.this, "PENDING!", Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_RUNNING) {
                    Toast.makeText(ChatActivity.this, "RUNNING!", Toast.LENGTH_LONG).show();
                }
            }
            c.close();
        }
    };

    /**
     * Adds an outgoing upload as a placeholder before any packet exists: uploading true, upload
     * status "0", empty status id, and the tempId stored both in the list and the database. The
     * path is the part before "#&#"; paths given here have none, so the whole path is used.
     */
    private void addtoChatList(String imagepath, String chattype, String tempId) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.getDefault());

        final String chatReceivedTime = ChatUtils.convertCurrentTime("yyyyMMdd'T'HH:mm:ss");
        final String defaultCurrentTime = ChatUtils.convertCurrentTime("yyyy-MM-dd HH:mm:ss");

        privateChatModel = new PrivateChatModel();
        privateChatModel.setChatMessage(StringEscapeUtils.escapeJava(imagepath.split("#&#")[0]));
        privateChatModel.setChatReceivedTime(ChatUtils.getChatTime(ChatActivity.this, chatReceivedTime, sdf));
        privateChatModel.setSenderName(sendername);
        privateChatModel.setReceiverName(receiverName);
        privateChatModel.setSenderJabberId(senderJabberId);
        privateChatModel.setReceiverJabberId(receiverJabberId);
        privateChatModel.setMessageReceived(0);
        privateChatModel.setRead(1);
        privateChatModel.setCurrentTime(defaultCurrentTime);
        privateChatModel.setMessage_status("send");
        privateChatModel.setChattype(chattype);
        privateChatModel.setStatusId("");
        privateChatModel.setTempID(tempId);
        privateChatModel.setIs_uploading(true);
        privateChatModel.setUpload_status("0");
        chatlist.add(privateChatModel);

        uilApplication.getDatabaseHelper().insertPrivateChatHistory(receiverJabberId, senderJabberId,
                receiverName, sendername, StringEscapeUtils.escapeJava(imagepath.split("#&#")[0]), 0, 0,
                ChatUtils.getChatTime(ChatActivity.this, chatReceivedTime, sdf), "", "send",
                defaultCurrentTime, chattype, tempId, "0");

        notifyChatList();

    }

    /**
     * Listens for FilesharingService results on a local broadcast. It is registered in onCreate
     * and unregistered in onDestroy, so uploads that finish while the activity is stopped are
     * still handled. Missing extras default to empty, or to "-1" for the status, and the empty
     * checks then drop the broadcast.
     */
    private BroadcastReceiver filesharingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("filter_fileupload_complete")) {
                String tempid = intent.getExtras().getString("BroadCast_TEMPID", "");
                String filetype = intent.getExtras().getString("BroadCast_CHATTYPE", "");
                String imagePath = intent.getExtras().getString("BroadCast_IMAGEPATH", "");
                String upload_status = intent.getExtras().getString("BroadCast_UPLOADING_STATUS", "-1");
                String file_name = intent.getExtras().getString("BroadCast_FILENAME", "");

                // All four values must be present. When the row is not in the current list, the
                // broadcast can still trigger the send below.
                if (!TextUtils.isEmpty(tempid) && !TextUtils.isEmpty(filetype) && !TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(upload_status)) {

                    int pos = getPosForFile(tempid);

                    if (pos != -1) {
                        PrivateChatModel privateChatModel = chatlist.get(pos);
                        privateChatModel.setUpload_status(upload_status);
                        // The status id stays empty until sendMessage stores the packet id for
                        // this row.
                        privateChatModel.setStatusId("");
                        chatlist.set(pos, privateChatModel);

                        try {
                            chartLv.post(new Runnable() {

                                @Override
                                public void run() {
                                    chatBaseAdapter.notifyDataSetChanged();

                                }
                            });
                        } catch (Exception e) {
                            Utils.writeException(e.getMessage(), ChatActivity.this);
                            e.printStackTrace();
                        }
                    }

                    // Only status "1" leads to a send. Any other status just updates the row so
                    // the adapter can show it.
                    if (upload_status.equalsIgnoreCase("1")) {
                        reconnect_ChatType = filetype;
                        // The replay payload keeps the "<path>#&#<file_name>" form that
                        // sendMessage splits for file and image sends.
                        reconnect_ChatMessage = imagePath + "#&#" + file_name;
                        reconnect_resourceId = tempid;

                        if (uilApplication.getXmppConnection() != null && uilApplication.getXmppConnection().isConnected()
                                && uilApplication.getXmppConnection().isAuthenticated()) {
                            try {

                                sendMessage(imagePath + "#&#" + file_name, filetype, tempid);
                                pauseComposing();

                            } catch (Exception e) {
                                try {

                                    Utils.writeException(e.getMessage(), ChatActivity.this);
                                    e.printStackTrace();
                                } catch (Exception ex) {

                                    Utils.writeException(ex.getMessage(), ChatActivity.this);
                                    ex.printStackTrace();
                                    if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                                        ChatConnection chatConnection = new ChatConnection(uilApplication,
                                                ChatActivity.this);
                                        chatConnection.execute();
                                    }
                                }
                            }
                        } else {
                            if (NetworkConnectionHelper.isConnectingToInternet(ChatActivity.this)) {
                                ChatConnection chatConnection = new ChatConnection(uilApplication, ChatActivity.this);
                                chatConnection.execute();
                            }
                        }
                    }

                }

            }

        }
    };


    /**
     * Linear scan for the first row whose tempId matches, ignoring case. Rows without a tempId
     * never match, and -1 means the id is absent.
     */
    private int getPosForFile(String id) {

        int pos = -1;
        for (int i = 0; i < chatlist.size(); i++) {
            if (id.equalsIgnoreCase(chatlist.get(i).getTempID())) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * Updates only the in-memory row and refreshes the adapter. Callers must write the database
     * themselves, as onRetryClick does just before.
     */
    private void UpdateUploadingStatus(String tempId, String upload_Status, String packetId) {

        int pos = getPosForFile(tempId);
        if (pos != -1) {
            privateChatModel = chatlist.get(pos);
            privateChatModel.setUpload_status(upload_Status);
            privateChatModel.setStatusId(packetId);
            try {
                chartLv.post(new Runnable() {

                    @Override
                    public void run() {
                        chatBaseAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                Utils.writeException(e.getMessage(), ChatActivity.this);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the status column from the cursor's current row, so the caller must have moved it to a
     * row first.
     */
    private int checkStatus(Cursor c) {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(columnIndex);
        return status;
    }


}
