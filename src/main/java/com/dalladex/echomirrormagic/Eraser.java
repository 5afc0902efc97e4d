/*
 * Hosts an image editor screen that loads a PNG named temp_img.png from a directory path passed in
 * the "image_Uri" extra. It scales the image to fit the screen and hands it to an EditorView. Four
 * tool buttons (auto erase, erase, repair, zoom) set the editor's state flags and mode and show
 * the matching slider panels, and the sliders feed brush width, offset, threshold and smoothness
 * into the editor. Done writes the edited bitmap back as temp_img.png in an app-private directory
 * and returns that directory's path with result code 2. The back key opens an exit confirmation
 * with a native ad, an ad button toggles a second ad panel, and onDestroy recycles bitmaps, clears
 * the editor history and empties the cache directory.
 */
package com.dalladex.echomirrormagic;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.echobeachmagic.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Eraser extends AppCompatActivity {

    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Ad unit that AdLoader.Builder uses in AdmobNativeAddLoad for the toolbar ad panel.
     */
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Container that onCreate adds the EditorView to; onDestroy points this field at
     * R.id.rootRelative12 before removing that layout's children.
     */
    public RelativeLayout rootLayout;
    ImageButton adButton;

    /**
     * Created in onCreate. Every tool button and slider writes its settings here, and onDestroy
     * clears its undo and redo lists and recycles its bitmaps.
     */
    EditorView editorView;

    ImageButton autoEraserButton,eraserButton,repairButton,zoomButton;
    ImageButton undoButton,redoButton,doneButton,bgColorButton;
    public LinearLayout brush_offset_layout;
    public RelativeLayout threshold_layout,smoothness_layout;
    public SeekBar seek_brush,seek_offset,seek_threshold,seek_smooth;

    /**
     * Parent layouts of the highlighted tool button and the highlighted action button. ResetColour
     * and ResetColourUndoRedoBgColor keep at most one highlight in each group.
     */
    RelativeLayout selectedToolLayout, selectedActionLayout;
    /**
     * Flipped by bgColorButton to choose which background drawable and which icon are shown; it
     * starts false.
     */
    boolean transparentBackground = false;

    /**
     * A no-arg Handler binds to the looper of the thread that builds the activity, so the delayed
     * runnables below run on the UI thread.
     */
    Handler handler = new Handler();

    public RelativeLayout mainLayout;

    /**
     * Shown when done is tapped and dismissed by the delayed runnable that saves the image.
     */
    ProgressDialog progressDialog;

    /**
     * Removes the app cache directory and its contents through deleteDir; any exception is
     * swallowed so that onDestroy can go on.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. It
     * stops at the first child that fails and returns false, so later siblings stay on disk. A
     * null path, or one that is neither a file nor a directory, returns false.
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

    /**
     * Empties the app-private directory, then writes the bitmap there as temp_img.png. It returns
     * the directory path, not the file path, so any reader must append "temp_img.png" itself, as
     * onCreate does. PNG is lossless, so the quality value 100 has no effect.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        File directory;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File d = cw.getDir("EchoBeachMagic", Context.MODE_PRIVATE);
        System.out.println("#### dir " + d);
        // Deletes only the direct entries; File.delete does not recurse, so a subdirectory that
        // still holds files would remain.
        if (d.isDirectory()) {
            String[] children = d.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(d, children[i]).delete();
            }
        }
        // getDir returns the same private directory, creating it first if it is missing.
        directory = cw.getDir("EchoBeachMagic", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");
        try {
            fos = new FileOutputStream(mypath);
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
     * Builds a native ad request for ADMOB_AD_UNIT_ID. On success the ad is inflated into
     * fl_adplaceholder, and the listener sets adLoaded, which the ad button reads. It is called
     * from onCreate, when the ad panel is closed and when the ad button hides the panel, so that a
     * fresh ad is ready for the next time.
     */
    public void AdmobNativeAddLoad() {
        // A native ad loader is used to load ads.

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        FrameLayout frameLayout =
                                findViewById(R.id.fl_adplaceholder);
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified_layout, null);


                        // Passes the new ad, its inflated view and adButton to
                        // PopulateUnifiedNativeAdViewIcon before the view is attached.
                        new PopulateUnifiedNativeAdViewIcon(nativeAd, adView, adButton);
                        // The previous ad is destroyed before the reference is replaced, so only
                        // the newest ad is held; onDestroy destroys the last one.
                        if(loadedNativeAd!=null){
                            loadedNativeAd.destroy();
                        }
                        loadedNativeAd = nativeAd;

                        // The placeholder is cleared first so that repeated loads replace the ad
                        // view instead of stacking one on another.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);

                    }
                });

        // Set ad options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        // Video ads start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Set the ad listener and start load ad

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                // A failed load leaves adLoaded false, so the next ad button tap hides the panel
                // and retries.
                adLoaded = false;
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                // Lets the ad button open the panel on its next tap.
                adLoaded = true;
                super.onAdLoaded();
            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Most recent ad from AdmobNativeAddLoad. It is destroyed when a newer ad replaces it and
     * again in onDestroy.
     */
    NativeAd loadedNativeAd;
    /**
     * Fills the exit panel's fl_adplaceholder2 from the ad held in MyApplicationClass statics. If
     * either static is null it constructs a FullscreenAd and calls its AdmobNativeAddLoad, and
     * this call shows nothing in the placeholder. Exceptions are ignored, so the exit panel still
     * appears without an ad.
     */
    public void AdmobNativeAddLoad2() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (MyApplicationClass.builder2 == null || MyApplicationClass.nativeAd == null) {
            new FullscreenAd(this).AdmobNativeAddLoad(this);
        } else {
            try {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder2);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_layout, null);
                if (MyApplicationClass.nativeAd == null) {
                    return;
                }
                new PopulateUnifiedNativeAdView(MyApplicationClass.nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            } catch (Exception e) {
            }
        }

    }
    /**
     * With set true, the highlight moves from the previous tool layout to the parent of the tapped
     * view, and that parent must be a RelativeLayout or the cast throws. With set false, only the
     * highlight is cleared and the stored reference is kept.
     */
    public void ResetColour(View view,boolean set){
        if(set){
            if (selectedToolLayout != null){
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }
            selectedToolLayout = (RelativeLayout) view.getParent();
            selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);
        }
        else{
            if (selectedToolLayout != null){
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }
        }
    }

    /**
     * Same highlight logic for the undo, redo and background group. Callers clear it 300 ms later,
     * so the tapped button only flashes.
     */
    public void ResetColourUndoRedoBgColor(View view,boolean set){
        if(set){
            if (selectedActionLayout != null){
                selectedActionLayout.setBackgroundResource(R.color.button_default);
            }
            selectedActionLayout = (RelativeLayout) view.getParent();
            selectedActionLayout.setBackgroundResource(R.drawable.gradient_selected);
        }
        else{
            if (selectedActionLayout != null){
                selectedActionLayout.setBackgroundResource(R.color.button_default);
            }
        }
    }

    /**
     * Finds the first and last columns and rows that hold any pixel whose full ARGB value differs
     * from Color.TRANSPARENT, and crops to them. For a 10x10 bitmap with content only at (2,3) and
     * (7,5), it returns a 6x3 crop at (2,3). A fully transparent bitmap leaves all bounds at 0 and
     * gives the 1x1 top-left pixel.
     */
    public Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        // Ends each outer scan at the first hit; it is reset before each of the four scans.
        boolean f = false;

        // physical x reduction at the left
        for(int i=0; i<imgWidth && !f; i++){
            for(int j=0; j<imgHeight; j++){
                if(bmp.getPixel(i, j)!=Color.TRANSPARENT){
                    smallX = i;
                    f = true;
                    break;
                }
            }
        }

        // Reset so the right-to-left scan runs.
        f = false;
        // physical x reduction at the right
        for(int i=imgWidth-1; i>=0 && !f ; i--){
            for(int j=0; j<imgHeight; j++){
                if(bmp.getPixel(i, j)!=Color.TRANSPARENT){
                    largeX = i;
                    f = true;
                    break;
                }
            }
        }

        f = false;
        // physical y reduction at the top
        for(int j=0; j<imgHeight && !f; j++){
            for(int i=0; i<imgWidth; i++){
                if(bmp.getPixel(i, j)!=Color.TRANSPARENT){
                    smallY = j;
                    f = true;
                    break;
                }
            }
        }
        f = false;
        // physical y reduction at the bottom
        for(int j=imgHeight-1; j>=0 && !f; j--){
            for(int i=0; i<imgWidth; i++){
                if(bmp.getPixel(i, j)!=Color.TRANSPARENT){
                    largeY = j;
                    f = true;
                    break;
                }
            }
        }

        // Bounds come from the first and last non-transparent column and row, both kept, so a single
        // opaque pixel gives a 1x1 bitmap.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX-smallX+1, largeY-smallY+1);
    }

    /**
     * Returns true only when the top activity of the first running task belongs to another
     * package. An empty task list or any exception gives false. On recent Android versions
     * getRunningTasks reports only the caller's own tasks.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try{
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch(Exception e){
            return false;
        }

        return false;
    }

    /**
     * Set by the listener in AdmobNativeAddLoad and read by the ad button.
     */
    boolean adLoaded;
    RelativeLayout exitLayout;
    Button noButton,yesButton;
    /**
     * Does not call super, so back never closes the screen directly. It shows the confirmation
     * panel and its ad, and leaving happens only through yesButton.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
        AdmobNativeAddLoad2();
    }

    ImageButton closeAdButton;
    public RelativeLayout admobNativeShow;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        mainLayout = findViewById(R.id.main_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        autoEraserButton = findViewById(R.id.auto_eraser);
        eraserButton = findViewById(R.id.eraser);
        repairButton = findViewById(R.id.repair);
        zoomButton = findViewById(R.id.zoom);
        bgColorButton = findViewById(R.id.bg_color);
        adButton = findViewById(R.id.ad);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        doneButton = findViewById(R.id.done_eraser);

        TextView autoEraserText = findViewById(R.id.auto_erase_text);
        TextView eraserText = findViewById(R.id.eraser_text);
        TextView zoomText = findViewById(R.id.zoom_text);
        TextView repairText = findViewById(R.id.repair_text);
        TextView bgColorText = findViewById(R.id.bg_color_text);
        TextView unduText = findViewById(R.id.undo_text);
        TextView redoText = findViewById(R.id.redo_text);
        TextView adText = findViewById(R.id.ad_text);
        TextView doneText = findViewById(R.id.done_eraser_text);

        brush_offset_layout = findViewById(R.id.brush_offset_layout);
        threshold_layout = findViewById(R.id.threshold_layout);
        smoothness_layout = findViewById(R.id.smoothness_layout);
        seek_brush = findViewById(R.id.seek_brush);

        seek_offset = findViewById(R.id.seek_offset);
        seek_threshold = findViewById(R.id.seek_threshold);
        seek_smooth = findViewById(R.id.seek_smoothness);

        // The zoom tool starts highlighted to match the initial zoomState of true set further
        // down.
        selectedToolLayout = (RelativeLayout) findViewById(R.id.zoom).getParent();
        selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);

        // Undo's layout is stored as the action selection but shown unhighlighted, so the first
        // action tap has a layout to reset.
        selectedActionLayout = (RelativeLayout) findViewById(R.id.undo).getParent();
        selectedActionLayout.setBackgroundResource(R.color.button_default);

        AdmobNativeAddLoad();

        // The extra holds a directory path, not a URI; the image is the temp_img.png inside it.
        String imagePath = getIntent().getStringExtra("image_Uri");
        File imageFile = null;

        FileInputStream fis;
        try {
            imageFile = new File(imagePath, "temp_img.png");
            fis = new FileInputStream(imageFile);
            currentBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (currentBitmap == null) {

            // finish only marks the activity to close; the rest of onCreate still runs.
            super.finish();
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        // Reserves 120 dp of height in pixels. At 1080x2340 with density 2.75, the box is 1080 by
        // 2340 - 330 = 2010.
        int screenHeight = (int) (getResources().getDisplayMetrics().heightPixels - density * 120f);
        currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);

        // The editor gets the scaled bitmap, so every edit and the saved result use the scaled
        // size, not the file's original size.
        editorView = new EditorView(this,currentBitmap);
        rootLayout.addView(editorView);

        // Starting state is zoom: all three panels are hidden further down and no setMode call is
        // made here.
        editorView.UpdateCategoryBrush(false,false);
        editorView.autoeraserState = false;
        editorView.eraserState = false;
        editorView.zoomState = true;
        editorView.repairState = false;

        // Undo flashes its highlight for 300 ms; the lambda uses the click's view, which is
        // effectively final.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColourUndoRedoBgColor(view,true);
                editorView.undo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view,false);
                    }
                },300);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColourUndoRedoBgColor(view,true);
                editorView.redo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view,false);
                    }
                },300);
            }
        });

        // The dialog is shown first and the work is posted 500 ms later on the UI thread, which
        // lets the dialog be drawn before the PNG encoding blocks that thread.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = ProgressDialog.show(Eraser.this, "Please Wait", "Image is processing");
                ResetColour(view,true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentBitmap = editorView.getBitmap();
                        String s = saveToInternalStorage(currentBitmap);
                        Intent intent = new Intent();
                        intent.putExtra("erase_image", s);
                        // Result code 2 with "erase_image" holding the directory path; the caller
                        // must read temp_img.png inside it.
                        setResult(2, intent);
                        progressDialog.dismiss();
                        finish();
                    }
                },500);
            }
        });

        // Each tool button sets its own flag and clears the other three, so exactly one is true.
        // It shows only the panels that tool uses: auto erase shows threshold and offset with mode
        // 2, erase shows offset and smoothness with mode 0, and repair shows only offset with mode
        // 1.
        autoEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view,true);
                editorView.autoeraserState = true;
                editorView.eraserState = false;
                editorView.zoomState = false;
                editorView.repairState = false;
                editorView.setMode(2);
                editorView.UpdateCategoryBrush(false,true);
                threshold_layout.setVisibility(View.VISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view,true);
                editorView.autoeraserState = false;
                editorView.eraserState = true;
                editorView.zoomState = false;
                editorView.repairState = false;
                editorView.setMode(0);
                editorView.UpdateCategoryBrush(true,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.VISIBLE);

            }
        });

        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view,true);
                editorView.autoeraserState = false;
                editorView.eraserState = false;
                editorView.zoomState = false;
                editorView.repairState = true;
                editorView.setMode(1);
                editorView.UpdateCategoryBrush(true,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

        // Zoom sets only the flags and the brush and does not call setMode, so the editor keeps
        // the last mode that was set.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view,true);
                editorView.autoeraserState = false;
                editorView.eraserState = false;
                editorView.zoomState = true;
                editorView.repairState = false;
                editorView.UpdateCategoryBrush(false,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.INVISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

        // The highlight flash is posted first, then the toggle runs. The first tap switches to
        // transparent_2 with icon trans_icon1, and the second tap restores transparent_1 with icon
        // trans_icon2.
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColourUndoRedoBgColor(view,true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view,false);
                    }
                },300);
                if(!transparentBackground){
                    transparentBackground = true;
                    bgColorButton.setImageResource(R.drawable.trans_icon1);
                    mainLayout.setBackgroundResource(R.drawable.transparent_2);
                }
                else {
                    transparentBackground = false;
                    bgColorButton.setImageResource(R.drawable.trans_icon2);
                    mainLayout.setBackgroundResource(R.drawable.transparent_1);
                }


            }
        });

        // Panels start hidden to match the initial zoom tool.
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);

        // Each slider's progress is set after its listener, so that the listener fires and the
        // editor receives the starting values.
        seek_brush.setMax(100);
        // Tints the progress bar and thumb with the unselected colour.
        seek_brush.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_brush.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Width is progress + 8, which gives 8 to 108. The initial progress of 30 gives
                // 38.
                editorView.setPaintStrokeWidth(i+8);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_brush.setProgress(30);

        seek_offset.setMax(200);
        seek_offset.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_offset.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The offset is passed through unchanged, 0 to 200, starting at 100.
                editorView.OffsetDistance(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_offset.setProgress(100);

        seek_threshold.setMax(50);
        seek_threshold.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_threshold.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The threshold is passed through unchanged, 0 to 50, starting at 20.
                editorView.sethresoldSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_threshold.setProgress(20);

        seek_smooth.setMax(40);
        seek_smooth.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_smooth.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Smoothness is progress + 2, which gives 2 to 42. The initial 15 gives 17.
                editorView.setSmoothness(i+2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_smooth.setProgress(15);

        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        // The exit confirmation panel starts hidden; onBackPressed shows it.
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                // Constructs a FullscreenAd with this activity and keeps no reference to it.
                new FullscreenAd(Eraser.this);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                new FullscreenAd(Eraser.this);
                // Calls the superclass back handling directly, because this class's onBackPressed
                // would only show the panel again.
                Eraser.super.onBackPressed();
            }
        });

        // Same view as the one found earlier; this rebinds it before the click listener is set.
        adButton=findViewById(R.id.ad);
        admobNativeShow =findViewById(R.id.ad_layout);
        admobNativeShow.setVisibility(View.INVISIBLE);
        closeAdButton=findViewById(R.id.close_ad);

        // When offline it only shows a toast. When online and an ad has loaded, it toggles the
        // panel, and hiding the panel also starts a fresh load. When online with no ad loaded, it
        // keeps the panel hidden and retries the load.
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectingToInternet()){
                if(adLoaded){
                    if(admobNativeShow.getVisibility()==View.INVISIBLE){
                        admobNativeShow.setVisibility(View.VISIBLE);
                    } else {
                        admobNativeShow.setVisibility(View.INVISIBLE);
                        AdmobNativeAddLoad();
                    }
                } else {
                    admobNativeShow.setVisibility(View.INVISIBLE);
                    AdmobNativeAddLoad();
                }} else{
                    Toast.makeText(Eraser.this,"Please connect to internet",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closing hides the panel and starts loading the next ad.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admobNativeShow.setVisibility(View.INVISIBLE);
                AdmobNativeAddLoad();
            }
        });

        Animation shake= AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        adButton.startAnimation(shake);
        // Loads an ad only when a network reports connected.
        if(isConnectingToInternet()){
            AdmobNativeAddLoad();
        }
    }

    /**
     * Decoded in onCreate, replaced by the resized copy and then by the editor's output on done.
     * It is recycled in onDestroy.
     */
    Bitmap currentBitmap;
    /**
     * Frees memory in order: the activity's bitmap, the last ad, the views in rootRelative12, the
     * editor's history lists and bitmaps, then the cache directory, with garbage-collection
     * requests before and after.
     */
    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if(loadedNativeAd!=null){
            loadedNativeAd.destroy();
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative12);
        rootLayout.removeAllViews();

        // Clearing the history lists drops their references so that their contents can be
        // collected.
        editorView.UndoArray.clear();
        editorView.RedoArray.clear();
        if( editorView.OriginalImage != null){
            editorView.OriginalImage.recycle();
            editorView.OriginalImage = null;
        }

        if( editorView.mBitmap != null){
            editorView.mBitmap.recycle();
            editorView.mBitmap = null;
        }

        if( editorView.mEditImage != null){
            editorView.mEditImage.recycle();
            editorView.mEditImage = null;
        }

        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Scales inBitmap to fit newWidth by newHeight.
     */
    public Bitmap resizeImageToNewSize(Bitmap inBitmap, int newWidth, int newHeight) {
        try {
            int width = inBitmap.getWidth();
            int height = inBitmap.getHeight();
            float scaledWidth = newWidth;
            float scaledHeight = newHeight;
            // Images smaller than the box are enlarged too. For 360x200 into 720x1000 the factors
            // are 2.0 and 5.0, so the result is 720x400.
            if (height != newHeight || width != newWidth) {
                float scale = scaledWidth / width;
                float scaleHeight = scaledHeight / height;
                // Keeps the smaller of the two scale factors so the whole image fits inside
                // newWidth by newHeight with its aspect ratio kept. For a 1000x500 image into
                // 720x1000, the factors are 0.72 and 2.0, so the result is 720x360.
                if (!(scale < scaleHeight)) {
                    scale = scaleHeight;
                }
                // The float sizes are truncated by the casts below; 333 x 0.72 = 239.76 becomes
                // 239.
                scaledWidth = width * scale;
                scaledHeight = height * scale;
            }
            return Bitmap.createScaledBitmap(inBitmap, (int) scaledWidth, (int) scaledHeight, true);
        } catch (Exception e) {
            return inBitmap;
        }
    }

    /**
     * Writes the bitmap as a PNG under the shared external storage directory and registers it in
     * the MediaStore. Null or recycled bitmaps, and a failed write, are skipped without any message.
     */
    public void saveBitmap(Bitmap b) {
        if (b != null) {
            if (!b.isRecycled()) {
                // Builds a fixed folder path under the external storage root; mkdirs also creates
                // any missing parents.
                File dir = new File(Environment.getExternalStorageDirectory() + "/Echo Beach Magic/Temp");
                dir.mkdirs();
                // The file name is always temp_100.png, so each save overwrites the last one.
                String fname = String.format("%s_%d.png", "temp", 100);
                File file = new File(dir, fname);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    return;
                }
                // Registers the written file through its absolute path in the DATA column, with
                // title "temp" and a PNG MIME type.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "temp");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * Returns true when any network reports CONNECTED. That state does not prove the internet can
     * be reached.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
