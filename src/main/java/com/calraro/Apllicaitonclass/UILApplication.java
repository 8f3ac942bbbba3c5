/*
 * Builds the process-wide objects at startup and hands them out through getters: the opened
 * database helper, shared preferences, the image loader with two display option sets, and a
 * Retrofit API proxy. It also holds the XMPP connection, provider manager and XmppUtils, which
 * other code sets through the setters. It registers MyLifecycleHandler so that presence follows
 * the foreground state. It also watches the contacts provider so that contact changes start the
 * favourite and contact-change services. If the login flag is already saved at launch,
 * ContactService is started straight away.
 */
package com.calraro.Apllicaitonclass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calraro.R;
import com.calraro.Utils.Const;
import com.calraro.common.SoundManager;
import com.calraro.database.DatabaseHelper;
import com.calraro.retrofit.IApiMethods;
import com.calraro.service.ContactChangeService;
import com.calraro.service.ContactService;
import com.calraro.service.SetFavIntentService;
import com.calraro.xmpp.XmppUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

import retrofit.RestAdapter;

@ReportsCrashes(
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.TOAST,
        forceCloseDialogAfterToast = false,
        resToastText = R.string.crash_toast_text)
public class UILApplication extends Application {
    private SharedPreferences sharedPreferences;
    public MyLifecycleHandler myLifecycleHandler;
    private DisplayImageOptions options;
    private DisplayImageOptions options_without_cache;
    private ImageLoader imageLoader;
    private DatabaseHelper databaseHelper;
    private IApiMethods apiMethods;
    private XMPPConnection xmppConnection;
    /**
     * Overwritten on every getUserJabberId call, so the value set here is never returned.
     */
    private String userJabberId = "";
    private ProviderManager providerManager;
    private XmppUtils xmppUtils;
    private RestAdapter restAdapter;
    /**
     * Created in onCreate, so getHasmapforDownload returns null before then.
     */
    private HashMap<String, Long> hasmapforDownload;
    private long mLastClicktime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first so that crashes in the rest of onCreate are reported with the settings
        // in the annotation above.
        ACRA.init(this);
        databaseHelper = new DatabaseHelper(UILApplication.this);
        databaseHelper.openDataBase();
        // Must be assigned before the content observer is registered, because onChange reads
        // sharedPreferences.
        sharedPreferences = getSharedPreferences(Const.MyPREFERENCES, Context.MODE_PRIVATE);
        // Init sounds when application stars
        SoundManager.getInstance();
        SoundManager.initSounds(UILApplication.this);
        SoundManager.loadSounds();
        // Register ContentObserver to catch contact changes
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract
                .Contacts.CONTENT_URI, true, contentObserver);
        // Configures the global ImageLoader singleton that getImageLoader later returns; display
        // calls need this done first.
        initImageLoader(getApplicationContext());
        // FULL logging writes complete requests and responses to the log.
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(Const.BASE_URL).build();


        // This proxy, built from restAdapter, is the REST entry point handed out by getApiMethods.
        apiMethods = restAdapter.create(IApiMethods.class);
        // Default options: ic_user while loading, for empty URIs and on failure, with memory and
        // disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_user)
                .showImageForEmptyUri(R.drawable.ic_user)
                .showImageOnFail(R.drawable.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Same placeholders, but nothing is cached, so the image is fetched again on each display.
        options_without_cache = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_user)
                .showImageForEmptyUri(R.drawable.ic_user)
                .showImageOnFail(R.drawable.ic_user)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // The same singleton that initImageLoader configured above.
        imageLoader = ImageLoader.getInstance();
        // The handler casts this object to UILApplication and reads its XMPP connection when
        // activities stop and resume; that connection stays null until setXmppConnection is
        // called.
        myLifecycleHandler = new MyLifecycleHandler(UILApplication.this);
        registerActivityLifecycleCallbacks(myLifecycleHandler);
        hasmapforDownload = new HashMap<>();
        // KEY_LOGIN defaults to false, so on a fresh install no service is started here.
        if (sharedPreferences.getBoolean(Const.KEY_LOGIN, false)) {
            Intent startService = new Intent(UILApplication.this, ContactService.class);
            startService(startService);
        }
    }

    public HashMap<String, Long> getHasmapforDownload() {
        return hasmapforDownload;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public DisplayImageOptions getOptions_without_cache() {
        return options_without_cache;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Static, so any Context works; each call builds a configuration and passes it to init on the
     * global ImageLoader.
     */
    public static void initImageLoader(Context context) {
        // Loader threads run two steps below normal priority. Memory keeps one size per image, and
        // disk files are named by an MD5 hash. The disk cache is capped at 50 MB, and LIFO order
        // loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void setXmppUtils(XmppUtils xmppUtils) {
        this.xmppUtils = xmppUtils;
    }

    public XmppUtils getXmppUtils() {
        return xmppUtils;
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public void setXmppConnection(XMPPConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
    }

    public String getUserJabberId() {
        // Lower-cases the saved username and appends server_name unchanged, e.g. a saved "Alice"
        // becomes "alice" followed by that string. With no saved username, the result is
        // server_name alone.
        userJabberId = sharedPreferences.getString(Const.KEY_USERNAME, "").toLowerCase() + getString(R.string.server_name);
        return userJabberId;
    }

    public void setProviderManager(ProviderManager providerManager) {
        this.providerManager = providerManager;
    }

    public ProviderManager getProviderManager() {
        return providerManager;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public IApiMethods getApiMethods() {
        return apiMethods;
    }

    /**
     * Built with a null Handler, so changes are not posted to any particular looper.
     */
    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Makes changes made by this app's own process trigger onChange as well.
            return true;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Catch only if the user has login
            if (sharedPreferences.getBoolean(Const.KEY_LOGIN, false) && ContactsContract.Contacts.CONTENT_URI.toString().contains(uri.toString())) {
                // Both services are started on every qualifying change, the favourite service
                // first.
                Intent setFavoriteService = new Intent(UILApplication.this, SetFavIntentService.class);
                startService(setFavoriteService);

                Intent startService = new Intent(UILApplication.this, ContactChangeService.class);
                startService(startService);
            }
        }
    }

    public long getmLastClicktime() {
        return mLastClicktime;
    }

    public void setmLastClicktime(long mLastClicktime) {
        this.mLastClicktime = mLastClicktime;
    }

    /**
     * A field initialiser, so the observer already exists when onCreate registers it.
     */
    MyContentObserver contentObserver = new MyContentObserver();
}
