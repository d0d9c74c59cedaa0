package hk.ralteto.schoolinkdev;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.internal.gtm.zzbv;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L_2;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.managers.DatabaseManager;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.RestClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.danlew.android.joda.JodaTimeAndroid;
import net.danlew.android.joda.ResourceZoneInfoProvider;
import net.danlew.android.joda.TimeZoneChangedReceiver;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.joda.time.DateTimeZone;

public class SelnoNorApplication extends MultiDexApplication {
   public ScheduledExecutorService scheduler;
   public CustomerInfo customer = null;
   public Tracker tracker;

   public final CustomerInfo getCustomer() {
      if (this.customer == null) {
         this.customer = CustomerInfo.getDefaultCustomer(this);
      }

      return this.customer;
   }

   @Override
   public final void attachBaseContext(Context base) {
      MultiDex.install(base);
      super.attachBaseContext(base);
      CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
      builder.withBuildConfigClass(BuildConfig.class).withReportFormat(StringFormat.JSON);
      builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class).withUri("http://acra.reports.example:5984/acra-reports/_design/acra-storage/_update/report").withBasicAuthLogin("YOUR_ACRA_LOGIN").withBasicAuthPassword("YOUR_ACRA_PASSWORD").withHttpMethod(HttpSender.Method.PUT).withConnectionTimeout(5000).withSocketTimeout(20000).withDropReportsOnTimeout(true).withEnabled(true);
      ACRA.init(this, builder);
   }

   public final synchronized Tracker getTracker() {
      if (this.tracker == null) {
         // touches GoogleAnalytics so that the class is initialized
         ArrayList analyticsList = GoogleAnalytics.j;
         this.tracker = zzbv.zzg(this).zzc().a();
      }

      return this.tracker;
   }

   public final boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService("connectivity");
      NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
      boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
      return isConnected;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      if (!JodaTimeAndroid.a) {
         JodaTimeAndroid.a = true;

         try {
            ResourceZoneInfoProvider provider = new ResourceZoneInfoProvider(this);
            DateTimeZone.setProvider(provider);
         } catch (IOException e) {
            throw new RuntimeException("Could not read ZoneInfoMap. You are probably using Proguard wrong.", e);
         }

         TimeZoneChangedReceiver timeZoneChangedReceiver = new TimeZoneChangedReceiver();
         this.getApplicationContext().registerReceiver(timeZoneChangedReceiver, new IntentFilter("android.intent.action.TIMEZONE_CHANGED"));
      }

      ActiveAndroid.initialize(DatabaseManager.getDatabaseConfiguration(this));
      APIHttpClient.getInstance();
      APIHttpClient.setupAPIHttpClient(this);
      RestClient.getInstance();
      APIHttpClient.setupAPIHttpClient(this);
      ACRA.init(this);
      this.scheduler = Executors.newSingleThreadScheduledExecutor();
      Context context = this.getApplicationContext();
      DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
      optionsBuilder.c = true;
      optionsBuilder.d = true;
      optionsBuilder.g = true;
      DisplayImageOptions displayImageOptions = new DisplayImageOptions(optionsBuilder);
      ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder();
      configBuilder.b = null;
      configBuilder.c = null;
      configBuilder.d = false;
      configBuilder.e = false;
      configBuilder.f = 3;
      configBuilder.g = false;
      configBuilder.h = QueueProcessingType.FIFO;
      configBuilder.i = null;
      configBuilder.j = null;
      configBuilder.k = null;
      configBuilder.l = null;
      configBuilder.n = null;
      Context appContext = context.getApplicationContext();
      configBuilder.a = appContext;
      if (configBuilder.b != null || configBuilder.c != null) {
         L_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
      }
      configBuilder.f = 3;
      configBuilder.g = true;
      Md5FileNameGenerator md5Generator = new Md5FileNameGenerator();
      if (configBuilder.j != null) {
         L_2.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
      }
      configBuilder.k = md5Generator;
      if (configBuilder.b != null || configBuilder.c != null) {
         L_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
      }
      QueueProcessingType processingType = configBuilder.h = QueueProcessingType.LIFO;
      configBuilder.n = displayImageOptions;
      if (configBuilder.b == null) {
         configBuilder.b = DefaultConfigurationFactory.a(3, configBuilder.f, processingType);
      } else {
         configBuilder.d = true;
      }
      if (configBuilder.c == null) {
         configBuilder.c = DefaultConfigurationFactory.a(3, configBuilder.f, configBuilder.h);
      } else {
         configBuilder.e = true;
      }
      if (configBuilder.j == null) {
         if (configBuilder.k == null) {
            configBuilder.k = new HashCodeFileNameGenerator();
         }
         FileNameGenerator fileNameGenerator = configBuilder.k;
         File internalCacheDir = StorageUtils.a(appContext, false);
         File imagesDir = new File(internalCacheDir, "uil-images");
         File reserveCacheDir = imagesDir.exists() || imagesDir.mkdir() ? imagesDir : internalCacheDir;
         File cacheDir = StorageUtils.a(appContext, true);
         configBuilder.j = new UnlimitedDiskCache(cacheDir, reserveCacheDir, fileNameGenerator);
      }
      if (configBuilder.i == null) {
         ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
         int memoryClass = activityManager.getMemoryClass();
         // uses the large heap size when the app requests it
         int memoryCacheSize = ((appContext.getApplicationInfo().flags & 0x100000) != 0
                 ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
         configBuilder.i = new LruMemoryCache(memoryCacheSize);
      }
      if (configBuilder.g) {
         configBuilder.i = new FuzzyKeyMemoryCache(configBuilder.i, MemoryCacheUtils.a());
      }
      if (configBuilder.l == null) {
         configBuilder.l = new BaseImageDownloader(appContext);
      }
      if (configBuilder.m == null) {
         configBuilder.m = new BaseImageDecoder();
      }
      if (configBuilder.n == null) {
         DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
         configBuilder.n = new DisplayImageOptions(defaultOptionsBuilder);
      }
      ImageLoaderConfiguration config = new ImageLoaderConfiguration(configBuilder);
      ImageLoader imageLoader = ImageLoader.d();
      imageLoader.e(config);
      FontRequest emojiCompatConfig1 = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
      FontRequestEmojiCompatConfig emojiCompatConfig2 = new FontRequestEmojiCompatConfig(this.getApplicationContext(), emojiCompatConfig1);
      emojiCompatConfig2.setReplaceAll(true);
      EmojiCompat.init(emojiCompatConfig2);
   }

   @Override
   public final void onTerminate() {
      super.onTerminate();
      this.customer = null;
      this.scheduler.shutdown();
      ActiveAndroid.dispose();
   }
}
