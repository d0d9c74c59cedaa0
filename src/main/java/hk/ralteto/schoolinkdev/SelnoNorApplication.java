/*
 * Sets up process-wide services and holds state shared by the whole app. attachBaseContext
 * configures crash reporting; onCreate then initialises date and time data, the local database,
 * the HTTP clients, a background scheduler, the image loader and the emoji font. The current
 * customer, the analytics tracker and the app-menu refresh flag live here for the life of the
 * process. Server customer JSON is persisted through setCustomer, which also saves each settings
 * block listed in CUSTOMER_SETTINGS.
 */
package hk.ralteto.schoolinkdev;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hk.selnonor.chw.BuildConfig;
import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.managers.DatabaseManager;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.TeacherLeave.TeacherLeaveSettings;
import hk.ralteto.schoolinkdev.models.booking.BookingSettings;
import hk.ralteto.schoolinkdev.models.eca.ECASettings;
import hk.ralteto.schoolinkdev.models.homework.HWSetting;
import hk.ralteto.schoolinkdev.models.parenting.ParentingSetting;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSettings;
import hk.ralteto.schoolinkdev.models.spe.SPESettings;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;
import hk.ralteto.schoolinkdev.models.sticker.StickerSetting;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.RestClient;
import hk.ralteto.schoolinkdev.push.helpers.NotificationHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.danlew.android.joda.JodaTimeAndroid;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class SelnoNorApplication extends MultiDexApplication implements Configuration.Provider {
   /** The customer's settings that come with it, by their key in the customer's JSON. */
   static final Map<String, Class<? extends Model>> CUSTOMER_SETTINGS = new LinkedHashMap<>();

   static {
      CUSTOMER_SETTINGS.put("appSetting", AppSetting.class);
      CUSTOMER_SETTINGS.put("bookingSettings", BookingSettings.class);
      CUSTOMER_SETTINGS.put("ecaSettings", ECASettings.class);
      CUSTOMER_SETTINGS.put("speSettings", SPESettings.class);
      CUSTOMER_SETTINGS.put("teacherLeaveSettings", TeacherLeaveSettings.class);
      CUSTOMER_SETTINGS.put("hwSetting", HWSetting.class);
      CUSTOMER_SETTINGS.put("parentingSetting", ParentingSetting.class);
      CUSTOMER_SETTINGS.put("stampSettings", StampSettings.class);
      CUSTOMER_SETTINGS.put("stickerSetting", StickerSetting.class);
      CUSTOMER_SETTINGS.put("portfolioSettings", PortfolioSettings.class);
   }

   /**
    * Single-thread scheduler created in onCreate and shut down in onTerminate; tasks on it run one
    * at a time.
    */
   public ScheduledExecutorService scheduler;
   public CustomerInfo customer = null;
   public Tracker tracker;
   /** The app menu is fetched again the first time it shows, and after web content changed. */
   public boolean refreshAppMenu = true;

   /**
    * Loads the stored default customer on first use and caches it; setCustomer replaces the cache
    * and onTerminate clears it, so the next call loads it again.
    */
   public final CustomerInfo getCustomer() {
      if (this.customer == null) {
         this.customer = CustomerInfo.getDefaultCustomer(this);
      }

      return this.customer;
   }

   /** Stores the customer from the server, with its settings, as the default customer. */
   public final void setCustomer(JsonObject data) {
      CustomerInfo customerInfo = new Gson().fromJson(data, CustomerInfo.class);
      customerInfo.save();
      CustomerInfo.setDefaultCustomerID(this, customerInfo.customerID);
      this.customer = customerInfo;
      resetFirebaseNotificationChannelSetup();
      for (Map.Entry<String, Class<? extends Model>> setting : CUSTOMER_SETTINGS.entrySet()) {
         // Keys absent from the data leave that setting's stored rows untouched here. A present
         // value is wrapped in a one-element array, so {"hwSetting":{...}} becomes [{...}],
         // because saveListJson takes an array.
         if (data.has(setting.getKey())) {
            JsonArray one = new JsonArray();
            one.add(data.get(setting.getKey()));
            JsonUtils.saveListJson(one, setting.getValue());
         }
      }
   }

   /**
    * Any stored default user counts, a guest included; isGuestLogin narrows this to guests.
    */
   public final boolean isLogin() {
      return AppUser.getDefaultUser() != null;
   }

   public final boolean isGuestLogin() {
      AppUser user = AppUser.getDefaultUser();
      return user != null && user.isGuest;
   }

   /** Whether the app menu is to be fetched again; asking clears it. */
   public final synchronized boolean shouldRefreshAppMenu() {
      boolean refresh = this.refreshAppMenu;
      this.refreshAppMenu = false;
      return refresh;
   }

   /** After what the server's web content shows changed (e.g. a policy was accepted). */
   public final synchronized void refreshWebViews() {
      this.refreshAppMenu = true;
   }

   /** Sets the notification channel up again with the sound and vibration settings. */
   public final void resetFirebaseNotificationChannelSetup() {
      NotificationHelper.configureChannel(this);
   }

   @Override
   public final void attachBaseContext(Context base) {
      // MultiDex must be installed before anything loads classes from secondary dex files, which
      // is why it comes first.
      MultiDex.install(base);
      super.attachBaseContext(base);
      // Crash reporting is set up here, before onCreate, so failures during the rest of startup
      // can still be reported.
      CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
      builder.withBuildConfigClass(BuildConfig.class).withReportFormat(StringFormat.JSON);
      // Reports go as JSON by HTTP PUT with basic auth, waiting 5 s to connect and 20 s on the
      // socket; a report that times out is dropped rather than kept for a later try.
      builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class).withUri("http://acra.reports.example:5984/acra-reports/_design/acra-storage/_update/report").withBasicAuthLogin("YOUR_ACRA_LOGIN").withBasicAuthPassword("YOUR_ACRA_PASSWORD").withHttpMethod(HttpSender.Method.PUT).withConnectionTimeout(5000).withSocketTimeout(20000).withDropReportsOnTimeout(true).withEnabled(true);
      ACRA.init(this, builder);
   }

   /**
    * Synchronized so concurrent first callers share a single tracker built from the global_tracker
    * XML.
    */
   public final synchronized Tracker getTracker() {
      if (this.tracker == null) {
         this.tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
      }

      return this.tracker;
   }

   public final boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      // With no active network the result is null and so false; a network that is still connecting
      // counts as available.
      return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
   }

   /** The local database and the HTTP clients; safe to call again. */
   public final void initialize() {
      ActiveAndroid.initialize(DatabaseManager.getDatabaseConfiguration(this));
      APIHttpClient.getInstance();
      APIHttpClient.setupAPIHttpClient(this);
      RestClient.getInstance();
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      JodaTimeAndroid.init(this);
      this.initialize();
      this.scheduler = Executors.newSingleThreadScheduledExecutor();
      DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
              .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
      // Image loading runs at thread priority 3 (normal 5 minus 2) and serves the newest request
      // first (LIFO). Disk cache files are named by an MD5 hash of the image URI, and only one
      // size per image is kept in memory. By default, images are cached in memory and on disk and
      // follow EXIF orientation.
      ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this.getApplicationContext())
              .threadPriority(Thread.NORM_PRIORITY - 2)
              .denyCacheImageMultipleSizesInMemory()
              .diskCacheFileNameGenerator(new Md5FileNameGenerator())
              .tasksProcessingOrder(QueueProcessingType.LIFO)
              .defaultDisplayImageOptions(displayImageOptions)
              .build());
      // The emoji font is fetched from the Google Play services font provider and checked against
      // the listed certificates. setReplaceAll makes EmojiCompat draw every emoji with this font,
      // not only those the system font lacks.
      FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
      FontRequestEmojiCompatConfig emojiCompatConfig = new FontRequestEmojiCompatConfig(this.getApplicationContext(), fontRequest);
      emojiCompatConfig.setReplaceAll(true);
      EmojiCompat.init(emojiCompatConfig);
   }

   /** WorkManager starts on first use with this configuration. */
   @Override
   public Configuration getWorkManagerConfiguration() {
      return new Configuration.Builder().build();
   }

   @Override
   public final void onTerminate() {
      // Android calls onTerminate only in emulated processes, so this release of the customer,
      // scheduler and database does not run on real devices.
      super.onTerminate();
      this.customer = null;
      this.scheduler.shutdown();
      ActiveAndroid.dispose();
   }
}
