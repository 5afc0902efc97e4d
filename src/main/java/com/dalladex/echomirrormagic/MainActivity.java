/*
 * Runs the home screen of a photo editing app: pulsing shortcut buttons, a flipping splash image,
 * native ads, and two server-fed lists of other apps. A picked or captured photo is decoded in
 * onActivityResult, scaled to fit the screen into originalBitmap, and shown in cropImageView
 * inside cropLayout. The Done button saves the crop to private storage and opens CropView with the
 * saved path. One list is downloaded to Demo_apps.xml, parsed, and spread over up to fifteen fixed
 * slots through updateAd, with package ids kept in demoAppIds for openStore. parseUrl reads and
 * refreshes a second list in exitadd.xml that fills appIds, appNames and appImageUrls for the grid
 * adapter. The flags adLoaded and gridLoaded tell onRestart and a later permission grant whether
 * these loads must be retried.
 */
package com.dalladex.echomirrormagic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dalladex.echobeachmagic.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the read-storage prompt. It differs from the write code 51 so that the two
     * answers can be told apart in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Request code shared by both camera paths, Camera and dispatchTakePictureIntent.
     * onActivityResult matches on it and then picks the decode path by SDK level.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Indefinite snackbar built when write permission is denied. It is kept in a field so that a
     * later grant, or ExitOnBack, can dismiss it.
     */
    Snackbar snackbar;
    /**
     * Request code for the write-storage prompt. It is the only code that
     * onRequestPermissionsResult acts on.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * Dialog shown while the Done handler saves the crop. Each branch of the delayed runnable
     * dismisses it.
     */
    ProgressDialog progressDialog;
    private GifImageView load_gif;
    /**
     * XML list of featured apps. The host comes from the echo.server system property when it is
     * set. AsyncTask_ServerMainScreenApps downloads it and AsyncTaskRunnerNewImages parses it.
     */
    String mainScreenUrl = System.getProperty("echo.server", "http://203.0.113.1") + "/maneditor/firstscreen_Smarty.xml";
    /**
     * Display names that run parallel to appIds, so index i describes the same app in both arrays.
     * ReadUrlTask replaces the array on each successful parse.
     */
    String[] appNames = null;
    /**
     * XML list behind the exit panel and its grid. DownloadurlTask saves it as exitadd.xml and
     * ReadUrlTask parses it.
     */
    String exitAdUrl = System.getProperty("echo.server", "http://203.0.113.1") + "/ads/exitad_new.xml";
    /**
     * Package ids from the exit list, indexed by grid position. ImageAdapter.getCount returns this
     * array's length, so the grid gets an adapter only after the array is filled.
     */
    String[] appIds = null;
    String[] appImageUrls = null;
    /**
     * The field initializer captures the activity itself. It serves as the Context for loading the
     * app-name font and for the media scan in the Done handler.
     */
    Context context = MainActivity.this;
    /**
     * Set to true by GetImageClass once the first featured icon is shown. While it stays false,
     * onRestart and a write-permission grant reload the native ad and both lists.
     */
    boolean adLoaded = false;
    boolean finishing;
    /**
     * Package ids from the featured list, where index i belongs to slot app_id(i+1). While the
     * array is null, openStore opens a publisher search instead of a single app page.
     */
    String[] demoAppIds = null;
    String selectedPackage;
    /**
     * Set to true when ImageAdapter renders its first cell. onRestart runs parseUrl again while it
     * is false.
     */
    boolean gridLoaded = false;
    int rotation = 0;
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Photo taken from the camera or gallery, already scaled to fit the screen, and the image that
     * the crop view shows. The rotate handler reads its size for logging.
     */
    Bitmap originalBitmap;
    /**
     * Overlay that holds the crop view and its tool buttons. onBackPressed checks its visibility
     * to decide whether back closes the overlay or starts the exit flow.
     */
    RelativeLayout cropLayout;
    CropImageView cropImageView;
    TextView moreAppsText;
    TextView appNameText;
    ImageButton cameraButton;
    ImageButton galleryButton;
    ImageButton cutoutButton;
    ImageButton hairStyleButton;
    ImageButton formalPhotoButton;
    ImageButton policePhotoButton;
    ImageButton hairColorButton;
    ImageButton boysPhotoEditorButton;
    /**
     * Cycles its child images, fading every 2000 ms. onResume and onRestart restart it and onPause
     * stops it.
     */
    private ViewFlipper mViewFlipper;
    /**
     * The front_screen drawable scaled to fit the screen. frontScreen and frontScreen2 share it,
     * the ad code puts it back on failure, and onDestroy recycles it.
     */
    Bitmap frontBitmap;
    ImageView frontScreen;
    NativeAd nativeAd;
    ImageView logo;
    Button yesButton;
    Button noButton;
    Button exitButton;
    RelativeLayout exitLayout;
    Button cancelButton;
    Button exitAppButton;
    RelativeLayout moreAppsLayout;
    RelativeLayout gifLayout;
    ImageView frontScreen2;
    /**
     * Font used for the names in the featured slots, loaded once in onCreate.
     */
    Typeface typeface;
    /**
     * Screen size in pixels, read in onCreate. A quarter of each side is the box that featured
     * icons are fitted into.
     */
    int screenHeight, screenWidth;
    GridView gridView;
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT. It is saved in the instance state because
     * the activity can be recreated while the camera app is in front, and onActivityResult reads
     * the photo back from it.
     */
    Uri cameraImageUri = null;
    private Uri selectedImageUri = null;
    /**
     * SDK level compared against KITKAT to choose between the thumbnail camera path and the
     * full-size file path.
     */
    int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Returns true at once when the permission is already held, or below API 23, where
     * install-time grants apply. Otherwise it starts the system prompt and returns false. The
     * user's answer arrives later in onRequestPermissionsResult under the given code, so a caller
     * that gets false must wait for a later tap to try again.
     */
    private boolean checkPermissionReadExtStorage(int PERMISSION_REQUEST_CODE) {
        boolean isPermitted = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                isPermitted = true;
            }
        } else {
            isPermitted = true;
        }
        return isPermitted;
    }

    /**
     * Write-storage twin of the read check: it returns true when granted or below API 23, and
     * otherwise prompts under the given code and returns false.
     */
    private boolean checkPermissionWriteExtStorage(int PERMISSION_REQUEST_CODE) {
        boolean isPermitted = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                isPermitted = true;
            }
        } else {
            isPermitted = true;
        }
        return isPermitted;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Removing the title bar has to come before setContentView. Requesting a window feature
        // after content has been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A VmPolicy built with no detections turns off every VM-level StrictMode check for the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // One Animation instance is shared by all eight shortcut buttons, so they pulse in step.
        Animation heartPulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        // Both prompts fire at startup. Their return values are dropped here, and openApps checks
        // them again before the camera or gallery opens.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        cameraButton = (ImageButton) findViewById(R.id.camera);
        galleryButton = (ImageButton) findViewById(R.id.gallery);
        cutoutButton = (ImageButton) findViewById(R.id.cutout);
        hairStyleButton = (ImageButton) findViewById(R.id.man_hair_style_pro);
        formalPhotoButton = (ImageButton) findViewById(R.id.man_formal_photo);
        policePhotoButton = (ImageButton) findViewById(R.id.police_photo_suit);
        hairColorButton = (ImageButton) findViewById(R.id.hair_color);
        boysPhotoEditorButton = (ImageButton) findViewById(R.id.boys_photo_editor);
        cameraButton.startAnimation(heartPulseAnimation);
        galleryButton.startAnimation(heartPulseAnimation);
        cutoutButton.startAnimation(heartPulseAnimation);
        hairStyleButton.startAnimation(heartPulseAnimation);
        formalPhotoButton.startAnimation(heartPulseAnimation);
        policePhotoButton.startAnimation(heartPulseAnimation);
        hairColorButton.startAnimation(heartPulseAnimation);
        boysPhotoEditorButton.startAnimation(heartPulseAnimation);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        logo = (ImageView) findViewById(R.id.logo);
        moreAppsText = findViewById(R.id.text_moreapps);
        gifLayout = (RelativeLayout) findViewById(R.id.gif);
        // Assigns moreAppsText again with a cast. It resolves to the same view as the lookup two
        // lines above.
        moreAppsText = (TextView) findViewById(R.id.text_moreapps);

        load_gif = (GifImageView) findViewById(R.id.gifimage);
        load_gif.setImageResource(R.drawable.gif_image);
        // Font used by updateAd for the featured app names.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/proxima.OTF");

        appNameText = (TextView) findViewById(R.id.appname);
        appNameText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MAIAN.TTF"));

        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mViewFlipper.setInAnimation(this, R.anim.fade_in);
        mViewFlipper.setOutAnimation(this, R.anim.fade_out);
        mViewFlipper.setAutoStart(true);
        mViewFlipper.setFlipInterval(2000);
        // Auto-start only applies when the view is attached, so flipping is also started by hand.
        mViewFlipper.startFlipping();
        frontScreen = (ImageView) findViewById(R.id.front_screen);
        frontScreen2 = (ImageView) findViewById(R.id.front_screen2);
        frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.front_screen);
        // Keeps the drawable's aspect ratio inside the screen box. For example, a 1080x1920 screen
        // and a 720x1280 drawable give scale min(1.5, 1.5) = 1.5, which produces 1080x1920.
        frontBitmap = resizeImageToNewSize(frontBitmap, screenWidth, screenHeight);
        frontScreen.setImageBitmap(frontBitmap);
        frontScreen2.setImageBitmap(frontBitmap);
        // Second exit panel holding the grid of other apps. It is hidden until the yes button
        // shows it.
        moreAppsLayout = (RelativeLayout) findViewById(R.id.exit_layout_more_apps);
        moreAppsLayout.setVisibility(View.INVISIBLE);
        cancelButton = (Button) findViewById(R.id.app_cancel);
        exitAppButton = (Button) findViewById(R.id.app_exit);
        // Cancel closes the apps panel and constructs a FullscreenAd with this activity instead of
        // leaving.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                moreAppsLayout.setVisibility(View.INVISIBLE);
                new FullscreenAd(MainActivity.this);
            }
        });
        // Leaves the app from the apps panel.
        exitAppButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                moreAppsLayout.setVisibility(View.INVISIBLE);
                finishing = false;
                finish();
            }
        });
        noButton = (Button) findViewById(R.id.no);
        yesButton = (Button) findViewById(R.id.yes);
        exitButton = (Button) findViewById(R.id.exit);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        // Shows the native ad that the application class preloaded in the second placeholder, or
        // asks FullscreenAd to load one.
        AdmobNativeAddLoad2();
        // Declining the exit prompt hides it and constructs a FullscreenAd, keeping the user in
        // the app.
        noButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                exitLayout.setVisibility(View.INVISIBLE);
                new FullscreenAd(MainActivity.this);
            }
        });
        // Confirming refreshes the exit list through parseUrl and then swaps the prompt for the
        // apps panel, so the grid can fill in while the panel is showing.
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                parseUrl();
                exitLayout.setVisibility(View.INVISIBLE);
                moreAppsLayout.setVisibility(View.VISIBLE);
            }
        });
        // Leaves the app straight from the first exit prompt.
        exitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                exitLayout.setVisibility(View.INVISIBLE);
                finishing = false;
                finish();
            }
        });

        // Network work starts only when some network is connected. Without one, the ad and both
        // lists wait for onRestart or a write-permission grant, which both check adLoaded.
        Boolean internet_status = isConnectingToInternet();
        if (internet_status) {
            AdmobNativeAddLoad();
            // The featured list download hands off to its parser in onPostExecute. parseUrl starts
            // the exit-list chain on the same serial executor.
            new AsyncTask_ServerMainScreenApps().execute();
            parseUrl();
            moreAppsText.setVisibility(View.INVISIBLE);
        }
        gridView = (GridView) findViewById(R.id.gridView1);
        // A grid tap opens the store page for the app at that position. It tries the market scheme
        // first and falls back to the web store address when no app handles that scheme.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                Boolean internet_status = isConnectingToInternet();
                if (internet_status) {
                    // The empty statement after the if means a tap does nothing when another
                    // package's activity is on top. The store is opened only in the else branch.
                    if (isApplicationSentToBackground(getApplicationContext())) ;
                    else {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=" + appIds[position])));

                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appIds[position])));
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the publisher page on the web store. Both the try and the fallback use the same
        // https address.
        findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean internet_status = isConnectingToInternet();
                if (internet_status) {
                    if (isApplicationSentToBackground(getApplicationContext())) ;
                    else {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Dalladex+Technologies&hl=en")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Dalladex+Technologies&hl=en")));
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the privacy page on the configured server host. If no app can handle the link, the
        // exception is swallowed and nothing happens.
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean internet_status = isConnectingToInternet();
                if (internet_status) {
                    if (isApplicationSentToBackground(getApplicationContext())) ;
                    else {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(System.getProperty("echo.server", "http://203.0.113.1") + "/privacypolicynew.php")));
                        } catch (ActivityNotFoundException anfe) {
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The crop overlay starts hidden. onActivityResult shows it once a usable image is
        // decoded.
        cropLayout = (RelativeLayout) findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        // A dark translucent background marks the selected crop mode and a transparent one marks
        // the other. Free size is selected at start.
        findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#a5000000"));
        // Free mode lets the crop window take any shape.
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(false);
                findViewById(R.id.square).setBackgroundColor(Color.parseColor("#00ffffff"));
                findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#a5000000"));
            }
        });

        // Square mode fixes the crop window to the ratio set in onActivityResult, which is 10:10,
        // that is 1:1.
        findViewById(R.id.square).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                findViewById(R.id.square).setBackgroundColor(Color.parseColor("#a5000000"));
                findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#00ffffff"));
            }
        });

        // rotateImage turns the crop image by the given number of degrees. The log line
        // dereferences originalBitmap, which is set before the overlay holding this button becomes
        // visible.
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int degrees = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;
                }
                cropImageView.rotateImage(degrees);
                System.out.println("###################" + originalBitmap.getWidth() + " ### &&&&&&&&& " + originalBitmap.getHeight());
            }
        });

        // The dialog is shown first, and the save is posted 500 ms later on this thread's looper.
        // This gives the dialog time to draw before the blocking PNG encode runs.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(MainActivity.this, "Please Wait", "Image is processing");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // saveToInternalStorage returns the absolute path of the private directory
                        // that holds temp_img.png. That directory path is what CropView receives.
                        String imageUrl = saveToInternalStorage(cropImageView.getCroppedImage());
                        System.out.println("@@@@@@@@@@@@@@ ");
                        // Below API 21, CropView opens without the foreground check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // When another package's activity is on top by now, the saved result
                            // is deleted on a background thread and media-scanned instead of being
                            // opened, and the dialog closes.
                            if (isApplicationSentToBackground(MainActivity.this)) {
                                File file1 = new File(imageUrl);
                                new AsyncTask<Void, Void, Void>() {
                                    protected Void doInBackground(Void... unused) {
                                        String fileName = imageUrl;
                                        file1.delete();
                                        if (file1.exists()) {
                                            file1.delete();
                                        }
                                        MediaScannerConnection.scanFile(context,
                                                new String[]{fileName},
                                                null,
                                                null);
                                        return null;
                                    }
                                }.execute();
                                progressDialog.dismiss();
                            } else {
                                // REORDER_TO_FRONT brings an existing CropView instance forward
                                // instead of stacking a new one. The overlay is hidden so that
                                // returning here shows the home screen.
                                Intent resultInt = new Intent(MainActivity.this, CropView.class);
                                resultInt.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                resultInt.putExtra("image_Uri", imageUrl.toString());
                                startActivity(resultInt);
                                cropLayout.setVisibility(View.INVISIBLE);
                                progressDialog.dismiss();
                            }
                        } else {
                            Intent resultInt = new Intent(MainActivity.this, CropView.class);
                            resultInt.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            resultInt.putExtra("image_Uri", imageUrl.toString());
                            startActivity(resultInt);
                            cropLayout.setVisibility(View.INVISIBLE);
                            progressDialog.dismiss();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Reuses the native ad held in MyApplicationClass. If the ad or its builder is missing, it
     * asks FullscreenAd to load one with this activity. Otherwise it inflates the ad layout, has
     * PopulateUnifiedNativeAdView fill it, swaps it into fl_adplaceholder2, and clears
     * frontScreen2 so the ad is not covered. Any exception along the way puts the splash bitmap
     * back.
     */
    public void AdmobNativeAddLoad2() {
        System.out.println("!!!!!!!!!!! ------------------------ " + MyApplicationClass.builder2);
        if (MyApplicationClass.builder2 == null || MyApplicationClass.nativeAd == null) {
            new FullscreenAd(MainActivity.this).AdmobNativeAddLoad(MainActivity.this);
        } else {

            try {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder2);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                if (MyApplicationClass.nativeAd == null) {
                    frontScreen2.setImageBitmap(frontBitmap);
                } else {
                    frontScreen2.setImageBitmap(null);
                    new PopulateUnifiedNativeAdView(MyApplicationClass.nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            } catch (Exception e) {
                frontScreen2.setImageBitmap(frontBitmap);
            }
        }
    }

    /**
     * Requests a new native ad for the fixed unit id, with video starting muted. On success the ad
     * is inflated into fl_adplaceholder and frontScreen is set to GONE. On failure frontScreen is
     * made visible again as the fallback, so the placeholder area is never left blank.
     */
    public void AdmobNativeAddLoad() {
        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                findViewById(R.id.fl_adplaceholder);
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                        new PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Clearing the frame first means a repeat load from onRestart replaces the
                        // earlier ad instead of stacking a second one.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                frontScreen.setVisibility(View.VISIBLE);
                super.onAdFailedToLoad(loadAdError);
            }

            public void onAdLoaded() {
                frontScreen.setVisibility(View.GONE);
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Downloads the featured-app XML into Demo_apps.xml in app-private storage, then, in
     * onPostExecute, starts AsyncTaskRunnerNewImages to parse it. Its result is null in every
     * case, so the parse runs whether or not the download succeeded.
     */
    public class AsyncTask_ServerMainScreenApps extends AsyncTask<String, Void, URLConnection> {
        protected URLConnection doInBackground(String... args) {
            try {
                String PATH = mainScreenUrl;
                URL url = new URL(PATH);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                // connect runs before the old file is touched. If the server cannot be reached,
                // the IOException skips the delete and the parser reads the copy from an earlier
                // run.
                c.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // String.valueOf on the resource int gives its digits, so the directory is named
                // after the numeric id of app_name rather than its text. The exit-list tasks use
                // the same name, so all three files share one directory.
                File directory = cw.getDir(String.valueOf(R.string.app_name), Context.MODE_PRIVATE);
                File f2 = new File(directory, "Demo_apps.xml");
                // The old copy is deleted and recreated so the stream writes into an empty file
                // instead of over older, possibly longer, content.
                if (f2.exists()) {
                    if (f2.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                f2.createNewFile();
                // try-with-resources closes the file and the response stream, and the finally
                // block releases the connection even when copying fails.
                try (FileOutputStream fos = new FileOutputStream(f2);
                     InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // Copies the body in 1024-byte chunks until read reports end of stream.
                    while ((len1 = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                } finally {
                    c.disconnect();
                }
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(URLConnection result) {
            // Chains the parser here so it starts only after the download task has finished
            // writing.
            new AsyncTaskRunnerNewImages().execute();
        }
    }


    /**
     * Parses Demo_apps.xml into its application elements on a background thread. onPostExecute
     * reads the apkid, appname and imageurl text of each entry and passes them to updateAd by
     * index.
     */
    public class AsyncTaskRunnerNewImages extends AsyncTask<String, Void, NodeList> {
        protected NodeList doInBackground(String... args) {
            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir(String.valueOf(R.string.app_name), Context.MODE_PRIVATE);
                File f2 = new File(directory, "Demo_apps.xml");
                FileInputStream is = new FileInputStream(f2.getPath());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references are kept as nodes instead of being replaced by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource iss = new InputSource(is);
                Document doc = db.parse(iss);
                is.close();
                // normalize merges adjacent text nodes, so the first child read in onPostExecute
                // holds each whole value.
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("application");
                System.out.println("Node" + nodeList.getLength());
                return nodeList;
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + (e));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(NodeList nodeList) {
            // A null list, from a failed parse, throws before demoAppIds is replaced, so the old
            // ids stay. A missing tag in any entry throws in the middle of the loop. The slots
            // before it are already filled, and later ids stay null.
            try {
                demoAppIds = new String[nodeList.getLength()];
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    Element appid = (Element) element.getElementsByTagName("apkid").item(0);
                    String fApkid = appid.getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + fApkid);
                    demoAppIds[i] = fApkid;
                    Element appname = (Element) element.getElementsByTagName("appname").item(0);
                    String fApname = appname.getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + fApname);
                    Element imageurl = (Element) element.getElementsByTagName("imageurl").item(0);
                    String fiUrl = imageurl.getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + fiUrl);
                    updateAd(i, fApkid, fiUrl, fApname);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps list index i to slot views app_id(i+1) and app_name(i+1), for indexes 0 to 14. It sets
     * the name and font, gives the slot's parent layout the rounded background, and fetches the
     * icon asynchronously. An index of 15 or more leaves both ids at 0, so the lookups below have
     * no target.
     */
    public void updateAd(int i, String fApkid, String fiUrl, String fApname) {
        int currentId = 0, appNameId = 0;
        switch (i) {
            case 0:
                currentId = R.id.app_id1;
                appNameId = R.id.app_name1;
                break;
            case 1:
                currentId = R.id.app_id2;
                appNameId = R.id.app_name2;
                break;
            case 2:
                currentId = R.id.app_id3;
                appNameId = R.id.app_name3;
                break;
            case 3:
                currentId = R.id.app_id4;
                appNameId = R.id.app_name4;
                break;
            case 4:
                currentId = R.id.app_id5;
                appNameId = R.id.app_name5;
                break;
            case 5:
                currentId = R.id.app_id6;
                appNameId = R.id.app_name6;
                break;
            case 6:
                currentId = R.id.app_id7;
                appNameId = R.id.app_name7;
                break;
            case 7:
                currentId = R.id.app_id8;
                appNameId = R.id.app_name8;
                break;
            case 8:
                currentId = R.id.app_id9;
                appNameId = R.id.app_name9;
                break;
            case 9:
                currentId = R.id.app_id10;
                appNameId = R.id.app_name10;
                break;
            case 10:
                currentId = R.id.app_id11;
                appNameId = R.id.app_name11;
                break;
            case 11:
                currentId = R.id.app_id12;
                appNameId = R.id.app_name12;
                break;
            case 12:
                currentId = R.id.app_id13;
                appNameId = R.id.app_name13;
                break;
            case 13:
                currentId = R.id.app_id14;
                appNameId = R.id.app_name14;
                break;
            case 14:
                currentId = R.id.app_id15;
                appNameId = R.id.app_name15;
                break;
            default:
                break;
        }
        ImageButton imageView = (ImageButton) findViewById(currentId);
        TextView textView = (TextView) findViewById(appNameId);
        textView.setText(fApname);
        textView.setTypeface(typeface);
        // The background is applied only to slots that received data, so empty slots stay plain.
        RelativeLayout relativeLayout = (RelativeLayout) imageView.getParent();
        relativeLayout.setBackgroundResource(R.drawable.apps_bg_shape);
        new GetImageClass(fiUrl, imageView).execute();
    }

    /**
     * Downloads one featured icon off the main thread and puts it on the given slot button. The
     * first icon that succeeds also collapses the loading animation and sets adLoaded.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;
        private ImageButton imageView;

        private GetImageClass(String imageUrl, ImageButton imageView) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(imageUrl);
                // A bad address, a network error or an undecodable stream all end up as a null
                // result.
                InputStream in = url.openConnection().getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Collapses the loading animation's layout height once any icon download returns, even
            // an unsuccessful one.
            gifLayout.getLayoutParams().height = 0;
            try {
                // Fits the icon inside a quarter of the screen. For example, on a 1080x1920 screen
                // the box is 270x480, and a 512x512 icon gets scale min(0.527, 0.9375), which
                // gives 270x270. A null result throws inside the resize, so adLoaded stays false
                // and onRestart retries.
                Bitmap bitmap = resizeImageToNewSize(result, screenWidth / 4, screenHeight / 4);
                imageView.setImageBitmap(bitmap);
                adLoaded = true;
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * When the activity comes back from stopped, the flipper restarts. If no featured icon ever
     * loaded, the ad and both lists are requested again. If the grid never rendered, the exit list
     * is parsed again. When both flags are false, parseUrl runs twice.
     */
    protected void onRestart() {
        super.onRestart();
        if (!mViewFlipper.isFlipping())
            mViewFlipper.startFlipping();
        if (!adLoaded) {
            AdmobNativeAddLoad();
            new AsyncTask_ServerMainScreenApps().execute();
            parseUrl();
        }
        if (!gridLoaded) {
            parseUrl();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    Timer _timer;

    /**
     * A new Timer is created on every resume and onPause cancels it, so one timer runs while the
     * activity is in front. The first request fires with no delay.
     */
    protected void onResume() {
        if (!mViewFlipper.isFlipping())
            mViewFlipper.startFlipping();
        // Re-applies the portrait orientation every 300 ms until onPause cancels the timer
        _timer = new Timer();
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }, 0, 300);
        super.onResume();
    }

    /**
     * Scales a bitmap to fit inside newWidth by newHeight while keeping its aspect ratio. It uses
     * the smaller of the two axis ratios, so it can upscale as well as shrink. For example,
     * 4000x3000 into 1080x1770 gives ratios 0.27 and 0.59, and scale 0.27 gives 1080x810. When the
     * size already matches exactly, the target size is used as it is. A null input throws, and a
     * side that truncates to 0 makes createScaledBitmap throw.
     */
    public Bitmap resizeImageToNewSize(Bitmap checkImg, int newWidth, int newHeight) {
        int width = checkImg.getWidth();
        int height = checkImg.getHeight();
        float scaleWidth = newWidth;
        float scaleHeight = newHeight;
        float scale = 1;
        if (height != newHeight || width != newWidth) {
            scaleWidth = (float) newWidth / width;
            scaleHeight = (float) newHeight / height;
            scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            scaleHeight = height * scale;
            scaleWidth = width * scale;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(checkImg, (int) scaleWidth, (int) scaleHeight, true);
        return bitmap;
    }


    /**
     * Stops the flipper and the orientation timer. _timer is set by onResume, which the lifecycle
     * runs before every onPause.
     */
    protected void onPause() {
        mViewFlipper.stopFlipping();
        _timer.cancel();
        super.onPause();
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to another package.
     * An empty task list, or any exception, yields false. Callers use true to skip launching
     * screens.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // From API 21, getRunningTasks returns only the caller's own tasks, plus a few that
            // are not sensitive.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true when any network reported by the connectivity service is in the CONNECTED
     * state. A missing service or a null network array yields false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Deletes a file, or a directory tree depth first. It returns false on the first child that
     * cannot be removed, which leaves the rest in place. A null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling releases the pixel memory of the shared splash bitmap. Nulling the field keeps
        // it from being touched again.
        if (frontBitmap != null) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (nativeAd != null)
            nativeAd.destroy();
        // Asks the runtime to run pending finalizers and collect garbage before the cache is
        // cleared. freeMemory then makes the same requests again.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        deleteCache(this);
        freeMemory();
        super.onDestroy();
    }

    /**
     * Removes the app cache directory recursively, including the directory itself, and swallows
     * any exception.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Requests finalization and two garbage collections. The runtime treats each as a hint only.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write-storage answer is handled. The read request code has no case here.
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                // An empty results array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (snackbar != null)
                        snackbar.dismiss();
                    // After a grant, the ad and both lists are loaded if no featured icon has
                    // appeared yet, covering a first start where the loads did not complete.
                    if (!adLoaded) {
                        AdmobNativeAddLoad();
                        new AsyncTask_ServerMainScreenApps().execute();
                        parseUrl();
                    }
                } else {
                    // After a denial, an indefinite snackbar stays until dismissed. Its ENABLE
                    // action opens this app's system details page in a new task that keeps no
                    // history and is left out of recents.
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // snackbar_text is the id of the message view inside the Material snackbar
                    // layout. It is used to turn the text white.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        }
    }


    /**
     * Downloads the exit-list XML into exitadd.xml, in the same directory as Demo_apps.xml,
     * following the same delete-and-copy steps as the featured download. It then starts a fresh
     * ReadUrlTask whether or not the download succeeded.
     */
    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected URLConnection doInBackground(String... f_url) {
            System.out.println("^^^^^^^^^^^^^ dobackground ");
            try {
                URL url = new URL(exitAdUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // The lint suppression covers passing a resource id to String.valueOf.
                @SuppressLint("ResourceType") File directory = cw.getDir(String.valueOf(R.string.app_name), Context.MODE_PRIVATE);
                File f2 = new File(directory, "exitadd.xml");
                if (f2.exists()) {
                    if (f2.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                f2.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(f2);
                     InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                } finally {
                    c.disconnect();
                }
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(URLConnection connection) {
            System.out.println("^^^^^^^^^^^^^ onPost ");
            new ReadUrlTask().execute();
        }
    }

    /**
     * Parses exitadd.xml into its application elements and fills the three parallel arrays that
     * the grid adapter reads.
     */
    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NodeList doInBackground(String... f_url) {
            System.out.println("^^^^^^^^^^^^^ dobackground nodelist ");
            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                @SuppressLint("ResourceType") File directory = cw.getDir(String.valueOf(R.string.app_name), Context.MODE_PRIVATE);
                File f2 = new File(directory, "exitadd.xml");
                FileInputStream is = new FileInputStream(f2.getPath());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource iss = new InputSource(is);
                Document doc = db.parse(iss);
                is.close();
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("application");
                System.out.println("Node" + nodeList.getLength());
                return nodeList;
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + (e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(NodeList nodeList) {
            System.out.println("^^^^^^^^^^^^^ onPost node ");
            try {
                appIds = new String[nodeList.getLength()];
                appNames = new String[nodeList.getLength()];
                appImageUrls = new String[nodeList.getLength()];
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    Element appIdNode = (Element) element.getElementsByTagName("apkid").item(0);
                    String idValue = appIdNode.getChildNodes().item(0).getNodeValue();
                    appIds[i] = idValue;
                    System.out.println("+++++value1" + appIds.length);
                    Element appNameNode = (Element) element.getElementsByTagName("appname").item(0);
                    String nameValue = appNameNode.getChildNodes().item(0).getNodeValue();
                    appNames[i] = nameValue;
                    System.out.println("++++++value2" + appNames.length);
                    Element appImageNode = (Element) element.getElementsByTagName("imageurl").item(0);
                    String imageUrlValue = appImageNode.getChildNodes().item(0).getNodeValue();
                    appImageUrls[i] = imageUrlValue;
                    System.out.println("+++++++++++value3" + appImageUrls.length);
                }
                if ((appIds != null && appImageUrls != null && appNames != null)) {
                    // A new adapter is set on each successful parse, so the grid redraws from the
                    // fresh arrays.
                    gridView.setAdapter(new ImageAdapter(MainActivity.this));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adapter for the exit grid. It reads appIds, appNames and appImageUrls from the activity each
     * time it is called, so its size is appIds.length and cell i shows entry i of each array.
     */
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        private Context con;

        public ImageAdapter(Context context) {
            System.out.println("^^^^^^^^^^^^^ grid view ");
            con = context;
        }

        public int getCount() {
            return appIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            ImageView imageView;
            TextView textView;
        }

        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when the grid offers no recycled view to reuse.
            if (convertView == null) {
                inflater = (LayoutInflater) con.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridimagelist1, null);
            }
            // Rendering any cell hides the logo and the more-apps text, so they stay visible only
            // while the grid is empty.
            logo.setVisibility(View.INVISIBLE);
            moreAppsText.setVisibility(View.INVISIBLE);
            Holder holder = new Holder();
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_shape);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            holder.textView.setText(appNames[position]);
            // The font is loaded from assets again for each cell that is rendered.
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Cond.otf");
            holder.textView.setTypeface(customFont);
            gridLoaded = true;
            // Picasso shows the placeholder until the download finishes, then fits the icon inside
            // the view without cropping.
            Picasso.with(con).load(appImageUrls[position]).placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.imageView);
            return convertView;
        }
    }


    /**
     * Opens the store entry for a tapped featured slot. It maps the view id to its index in
     * demoAppIds, for example app_id3 to demoAppIds[2], and tries the market scheme before the web
     * address. While demoAppIds is null it runs a publisher search instead.
     */
    public void openStore(View v) {
        // This literal is the fallback when the view id matches none of the fifteen cases.
        String myPackage = "com.dalladex.echonatureeditor";
        if (demoAppIds == null) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("market://search?q=pub:Dalladex Technologies")));
            } catch (Exception e) {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://play.google.com/store/search?q=pub:Dalladex Technologies")));
            }
        } else {
            switch (v.getId()) {
                case R.id.app_id1:
                    myPackage = demoAppIds[0];
                    break;
                case R.id.app_id2:
                    myPackage = demoAppIds[1];
                    break;
                case R.id.app_id3:
                    myPackage = demoAppIds[2];
                    break;
                case R.id.app_id4:
                    myPackage = demoAppIds[3];
                    break;
                case R.id.app_id5:
                    myPackage = demoAppIds[4];
                    break;
                case R.id.app_id6:
                    myPackage = demoAppIds[5];
                    break;
                case R.id.app_id7:
                    myPackage = demoAppIds[6];
                    break;
                case R.id.app_id8:
                    myPackage = demoAppIds[7];
                    break;
                case R.id.app_id9:
                    myPackage = demoAppIds[8];
                    break;
                case R.id.app_id10:
                    myPackage = demoAppIds[9];
                    break;
                case R.id.app_id11:
                    myPackage = demoAppIds[10];
                    break;
                case R.id.app_id12:
                    myPackage = demoAppIds[11];
                    break;
                case R.id.app_id13:
                    myPackage = demoAppIds[12];
                    break;
                case R.id.app_id14:
                    myPackage = demoAppIds[13];
                    break;
                case R.id.app_id15:
                    myPackage = demoAppIds[14];
                    break;
            }
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("market://details?id=" + myPackage)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + myPackage)));
            }
        }
    }

    /**
     * execute runs AsyncTasks one at a time on the default serial executor. The ReadUrlTask
     * therefore parses whatever exitadd.xml is already on disk first, and the download then runs
     * and starts a second parse of the fresh copy. On a first start there is no file yet, and that
     * first parse returns null.
     */
    public void parseUrl() {
        System.out.println("^^^^^^^^^^^^^ parse url ");
        new ReadUrlTask().execute();
        new DownloadurlTask().execute();
    }

    /**
     * Opens the store page for a package when online and no other package's activity is on top. It
     * falls back from the market scheme to the web address and shows a toast when offline.
     */
    public void AppPathAtPlayStore(String pack) {
        Boolean internet_status = isConnectingToInternet();
        if (internet_status) {
            if (isApplicationSentToBackground(getApplicationContext())) ;
            else {
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + pack)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pack)));
                }
            }
        } else {
            Toast.makeText(MainActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Camera and gallery open only when both storage checks pass in the same call. Because &&
     * short-circuits, the read check runs only after write is already granted, so a first tap may
     * prompt for write alone. The other buttons open fixed store pages.
     */
    public void openApps(View v) {
        switch (v.getId()) {
            case R.id.camera:
                if ((checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && (checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)))) {
                    // Up to KITKAT the plain capture intent is used, and the photo comes back as a
                    // small bitmap. Newer levels write a full-size file through FileProvider.
                    if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
                        Camera();
                    } else {
                        dispatchTakePictureIntent();
                    }
                }
                return;
            case R.id.gallery:
                if ((checkPermissionWriteExtStorage((CHECK_PERMISSION_REQUEST_WRITE_STORAGE)) && (checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)))) {
                    openGallery();
                }
                return;
            case R.id.cutout:
                selectedPackage = "com.dalladex.CutOut";
                AppPathAtPlayStore(selectedPackage);
                return;
            case R.id.man_hair_style_pro:
                selectedPackage = "com.dalladex.manhairstylepro";
                AppPathAtPlayStore(selectedPackage);
                return;
            case R.id.man_formal_photo:
                selectedPackage = "com.dalladex.manformalphotosuit";
                AppPathAtPlayStore(selectedPackage);
                return;
            case R.id.police_photo_suit:
                selectedPackage = "com.dalladex.policephotosuit";
                AppPathAtPlayStore(selectedPackage);
                return;
            case R.id.hair_color:
                selectedPackage = "com.dalladex.haircolor";
                AppPathAtPlayStore(selectedPackage);
                return;
            case R.id.boys_photo_editor:
                selectedPackage = "com.dalladex.boysphotoeditor";
                AppPathAtPlayStore(selectedPackage);
                return;
        }
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String pictureDirectoryPath = pictureDirectory.getPath();
        Uri data = Uri.parse(pictureDirectoryPath);
        intent.setDataAndType(data, "image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
    }


    /**
     * With no EXTRA_OUTPUT, the camera returns only a small bitmap in the data extra, which the
     * pre-KITKAT branch of onActivityResult reads.
     */
    public void Camera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Request code for the gallery chooser, checked in onActivityResult.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final String FOLDER_NAME = "photoedit/Image/";

    /**
     * Creates an empty, uniquely named JPEG in the app-specific Pictures directory. The name is
     * built from a timestamp prefix, and createTempFile adds random digits so that two captures in
     * the same second cannot collide.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        return imageF;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Keeps the pending camera URI across recreation. onRestoreInstanceState reads it back
        // under the same key.
        savedState.putParcelable("picUri", cameraImageUri);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImageUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Starts the camera only when some app can handle the capture intent; otherwise nothing
     * happens. If the file cannot be created, the IOException is swallowed and the camera is not
     * started. The FileProvider authority has to match the provider declared for this app, or
     * getUriForFile throws.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                cameraImageUri = FileProvider.getUriForFile(this, "com.dalladex.echobeachmagic.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Turns a camera or gallery result into a crop session. Each path decodes a bitmap, fits it
     * into the screen width by the screen height minus 50 dp, and rejects a null result or any
     * side of 10 px or less. Otherwise it sizes cropImageView to the bitmap and resets the tools
     * to free mode. Cancelled results fall through untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            // Above KITKAT the photo was written to cameraImageUri, so the returned intent is not
            // read.
            if (sdkVersion  > Build.VERSION_CODES.KITKAT) {
                Uri selectedImageBmp = cameraImageUri;
                System.out.println("#### selectedImageUri " + cameraImageUri);
                if (selectedImageBmp != null) {
                    try {
                        InputStream in = null;
                        try {
                            in = getContentResolver().openInputStream(selectedImageBmp);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // decodeStream gives null for a null or undecodable stream. The resize
                        // then throws, and the catch hides the overlay and shows a toast.
                        originalBitmap = BitmapFactory.decodeStream(in);
                        if (in != null)
                            in.close();
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int width = displayMetrics.widthPixels;
                        int height = displayMetrics.heightPixels;
                        float density = getResources().getDisplayMetrics().density;
                        // For example, at density 3 on a 1080x1920 screen the box is 1080 by 1920
                        // - 150 = 1770. The 50 dp are kept free for the crop tool bar.
                        originalBitmap = resizeImageToNewSize(originalBitmap, width, height - (int) (50 * density));
                        if (originalBitmap == null || originalBitmap.getHeight() <= 10 || originalBitmap.getWidth() <= 10) {
                            cropLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(MainActivity.this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                        } else {
                            cropLayout.setVisibility(View.VISIBLE);
                            // The crop view is sized to the scaled bitmap so the crop frame lines
                            // up with the image edges.
                            cropImageView.getLayoutParams().width = originalBitmap.getWidth();
                            cropImageView.getLayoutParams().height = originalBitmap.getHeight();
                            System.out.println("###################" + originalBitmap.getWidth() + " ### " + originalBitmap.getHeight());
                            cropImageView.setImageBitmap(originalBitmap);
                            // Sets the 1:1 ratio used when square mode is on. The next line starts
                            // the session in free mode.
                            cropImageView.setAspectRatio(10, 10);
                            cropImageView.setFixedAspectRatio(false);
                            findViewById(R.id.square).setBackgroundColor(Color.parseColor("#00ffffff"));
                            findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#a5000000"));
                        }
                    } catch (Exception e) {
                        cropLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Incompatible image try and catch", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MainActivity.this, "No camera uri", Toast.LENGTH_SHORT).show();

                }
            } else {
                // The plain capture intent normally returns a bitmap in extras rather than a URI,
                // and both cases are handled below.
                Uri selectedImageBmp = data.getData();
                System.out.println("#### uri " + selectedImageBmp);
                try {
                    if (selectedImageBmp == null) {
                        originalBitmap = (Bitmap) data.getExtras().get("data");
                        System.out.println("#### OriginalImage " + originalBitmap);
                    } else {
                        InputStream in = null;
                        try {
                            in = getContentResolver().openInputStream(selectedImageBmp);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        originalBitmap = BitmapFactory.decodeStream(in);
                        if (in != null)
                            in.close();
                    }
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;
                    float density = getResources().getDisplayMetrics().density;
                    originalBitmap = resizeImageToNewSize(originalBitmap, width, height - (int) (50 * density));
                    if (originalBitmap == null || originalBitmap.getHeight() <= 10 || originalBitmap.getWidth() <= 10) {
                        cropLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                    } else {
                        cropLayout.setVisibility(View.VISIBLE);
                        cropImageView.getLayoutParams().width = originalBitmap.getWidth();
                        cropImageView.getLayoutParams().height = originalBitmap.getHeight();
                        System.out.println("###################" + originalBitmap.getWidth() + " ### " + originalBitmap.getHeight());
                        cropImageView.setImageBitmap(originalBitmap);
                        cropImageView.setAspectRatio(10, 10);
                        cropImageView.setFixedAspectRatio(false);
                        findViewById(R.id.square).setBackgroundColor(Color.parseColor("#00ffffff"));
                        findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#a5000000"));
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            // A gallery result with no URI returns without any message.
            Uri selectedImageBmp = data.getData();
            System.out.println("@@@@ uri " + selectedImageBmp);
            if (selectedImageBmp == null)
                return;
            try {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(selectedImageBmp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                originalBitmap = BitmapFactory.decodeStream(in);
                if (in != null)
                    in.close();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                float density = getResources().getDisplayMetrics().density;
                originalBitmap = resizeImageToNewSize(originalBitmap, width, height - (int) (50 * density));
                if (originalBitmap == null || originalBitmap.getHeight() <= 10 || originalBitmap.getWidth() <= 10) {
                    cropLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(MainActivity.this, "Incompatible image Bitmap", Toast.LENGTH_SHORT).show();
                } else {
                    cropLayout.setVisibility(View.VISIBLE);
                    cropImageView.getLayoutParams().width = originalBitmap.getWidth();
                    cropImageView.getLayoutParams().height = originalBitmap.getHeight();
                    System.out.println("###################" + originalBitmap.getWidth() + " ### " + originalBitmap.getHeight());
                    cropImageView.setImageBitmap(originalBitmap);
                    cropImageView.setAspectRatio(10, 10);
                    cropImageView.setFixedAspectRatio(false);
                    findViewById(R.id.square).setBackgroundColor(Color.parseColor("#00ffffff"));
                    findViewById(R.id.free_size).setBackgroundColor(Color.parseColor("#a5000000"));
                }
            } catch (Exception e) {
                cropLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empties the private EchoBeachMagic directory, writes the bitmap to temp_img.png inside it,
     * and returns the directory's absolute path. Clearing first means the directory holds only the
     * latest crop. The quality value 100 has no effect for PNG, which is lossless.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File actualDir = cw.getDir("EchoBeachMagic", Context.MODE_PRIVATE);
        System.out.println("#### dir " + actualDir);
        if (actualDir.isDirectory()) {
            String[] children = actualDir.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(actualDir, children[i]).delete();
            }
        }
        File directory = cw.getDir("EchoBeachMagic", Context.MODE_PRIVATE);

        File myPath = new File(directory, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Back closes the crop overlay first, and only on a later press reaches the exit flow.
     */
    @Override
    public void onBackPressed() {
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);
        } else
            ExitOnBack();
    }


    /**
     * When online, any permission snackbar is dismissed and the exit prompt with its ad is shown.
     * When offline, the activity finishes at once with no prompt.
     */
    public void ExitOnBack() {
        boolean internetStatus = isConnectingToInternet();
        if (internetStatus) {
            if (snackbar != null)
                snackbar.dismiss();
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

}
