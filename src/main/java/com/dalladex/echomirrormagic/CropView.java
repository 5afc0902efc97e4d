/*
 * Loads the PNG named temp_img.png from a directory passed as the "image_Uri" extra, scales it to
 * fit the screen less 50dp, and hosts a FreeCropView over it so the user can trace a shape. Done
 * shows a progress dialog and, after 200ms, runs CropAction, which rejects traces of ten or fewer
 * points and otherwise hands over to FinalImage. FinalImage masks the source with the blurred
 * trace, keeping either the inside or the outside, trims the transparent margin, and passes the
 * result to saveImage. saveImage writes it to a private app directory and opens ImageLayoutFrames
 * with that directory under the same extra key. The static sourceImage and FreeCropView.points are
 * the state these steps share, and onDestroy recycles the image.
 */
package com.dalladex.echomirrormagic;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.echobeachmagic.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CropView extends AppCompatActivity {

    /**
     * Replaced by a new instance each time Reset runs, so other code should not keep a reference
     * to an older one.
     */
    FreeCropView cropView;
    /**
     * Static, so it outlives this activity instance until onDestroy recycles it and sets it to
     * null; after that, any code that reads it gets null.
     */
    static Bitmap sourceImage;////actual image

    /**
     * rootLayout starts INVISIBLE in onCreate and is only made visible once CropAction runs.
     */
    RelativeLayout cropLayout, closeLayout, rootLayout;

    ImageButton resetButton, doneButton, closeButton, drawButton;

    /**
     * Created with the activity on the main thread, so the delayed runnables it posts can touch
     * views directly.
     */
    Handler handler = new Handler();

    /**
     * screenHeight is the display height less 50dp; the pair bounds the source resize and also
     * sets the size of the canvas FinalImage draws on.
     */
    int screenHeight, screenWidth;

    ImageView clickImage;

    /**
     * Shown by the done click and dismissed on every way out: each early return in CropAction, the
     * failure branch of FinalImage, and the end of saveImage.
     */
    ProgressDialog cropProgress;
    TextView resetText, doneText;

    /**
     * Finds the smallest box around the non-transparent pixels and returns that part of the image.
     * A fully transparent image leaves all four bounds at -1, so createBitmap throws and the method
     * returns null.
     */
    public static Bitmap TrimBitmap(Bitmap image) {

        int imgHeight = image.getHeight();
        int imgWidth = image.getWidth();

        int smallX = -1;
        int smallY = -1;
        int largeX = -1;
        int largeY = -1;

        // each scan stops once a visible pixel has been found; with none, the bounds stay -1
        //Extracing smallX
        for (int i = 0; i < imgWidth && smallX == -1; i++) {
            // Walks column i from top to bottom; the first visible pixel fixes smallX and ends
            // both loops.
            for (int j = 0; j < imgHeight; j++) {
                if (image.getPixel(i, j) != Color.TRANSPARENT) {
                    smallX = i;
                    break;
                }
            }
        }
        //Extracing largeX
        for (int i = imgWidth - 1; i >= 0 && largeX == -1; i--) {
            for (int j = 0; j < imgHeight; j++) {
                if (image.getPixel(i, j) != Color.TRANSPARENT) {
                    largeX = i;
                    break;
                }
            }
        }
        //Extracing smallY
        for (int j = 0; j < imgHeight && smallY == -1; j++) {
            for (int i = 0; i < imgWidth; i++) {
                if (image.getPixel(i, j) != Color.TRANSPARENT) {
                    smallY = j;
                    break;
                }
            }
        }
        //Extracing largeY
        for (int j = imgHeight - 1; j >= 0 && largeY == -1; j--) {
            for (int i = 0; i < imgWidth; i++) {
                if (image.getPixel(i, j) != Color.TRANSPARENT) {
                    largeY = j;
                    break;
                }
            }
        }

        Bitmap bm = null;
        // Any failure from createBitmap, such as the bounds of -1 left by an image with no visible
        // pixel, is swallowed here and shows up as a null return.
        try {
            // Example: in a 100x50 image whose visible pixels fill columns 10 to 19 and rows 5 to
            // 9, this becomes createBitmap(image, 10, 5, 10, 5), a 10x5 copy of that box.
            bm = Bitmap.createBitmap(image, smallX, smallY, (largeX - smallX + 1), (largeY - smallY + 1));
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Deletes the whole cache directory tree, including the directory itself, and ignores any
     * exception.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be removed, returning false and
     * leaving that child's later siblings in place; a path that is neither a directory nor a file
     * returns false.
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
     * Clears the private "EchoBeachMagic" directory, writes the bitmap there as temp_img.png, and
     * returns the directory path rather than the file path. onCreate here reads its own input the
     * same way, as directory plus temp_img.png.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("EchoBeachMagic", MODE_PRIVATE);

        System.out.println("#### dir " + directory);

        // Only direct children are deleted; File.delete returns false for a non-empty
        // subdirectory, so such a subdirectory stays.
        if (directory.isDirectory()) {
            String[] children = directory.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }


        // Create imageDir
        File mypath = new File(directory, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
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
        // The path is returned whether or not the write succeeded.
        return directory.getAbsolutePath();

    }

    /**
     * The point count decides the case: 0 points and 1 to 10 points each show a toast, rebuild the
     * crop view through Reset and restore the white button colours set black by the done click;
     * from 11 points on, the crop proceeds.
     */
    public void CropAction() {

        rootLayout.setVisibility(View.VISIBLE);

        int pointsSize = FreeCropView.points.size();

        if (pointsSize == 0) {
            Toast.makeText(CropView.this, "Please crop it", Toast.LENGTH_SHORT).show();
            cropProgress.dismiss();
            Reset();

            doneButton.setColorFilter(Color.WHITE);
            doneText.setTextColor(Color.WHITE);
            return;
        } else if (pointsSize <= 10) {
            Toast.makeText(CropView.this, "Please crop it properly ", Toast.LENGTH_SHORT).show();
            cropProgress.dismiss();

            Reset();
            doneButton.setColorFilter(Color.WHITE);
            doneText.setTextColor(Color.WHITE);
            return;
        }

        // The boolean from FreeCropView.GetValue decides whether FinalImage keeps the area inside
        // the trace (SRC_IN) or outside it (SRC_OUT).
        boolean keepInside = FreeCropView.GetValue();

        System.out.println("keepInside" + keepInside);

        FinalImage(keepInside);

    }


    public void FinalImage(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");

        // The canvas is screen sized, and the source was scaled to fit within that size, so the
        // source always fits inside it at 0,0.
        Bitmap resultingImage = Bitmap.createBitmap(screenWidth, screenHeight, sourceImage.getConfig());

        Canvas canvas = new Canvas(resultingImage);
        // A trace that runs past the image must not leave its paint outside the image.
        canvas.clipRect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        Paint paint = new Paint();
        // The blur of radius 12 softens the alpha at the edge of the filled path, which gives the
        // cut-out a feathered border rather than a hard one.
        paint.setMaskFilter(new BlurMaskFilter(12, Blur.NORMAL));

        paint.setAntiAlias(true);

        // The points are in crop view coordinates; Reset and onCreate size cropLayout to the
        // source bitmap, so these coordinates match source pixels one to one.
        Path path = new Path();
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            if (i == 0)
                path.moveTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
            else
                path.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }

        System.out.println("points" + FreeCropView.points.size());

        // With the default FILL style, the open path is filled as if closed, so the last point is
        // joined back to the first.
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the drawn path left alpha; SRC_OUT keeps them only
        // where the canvas is still transparent, so the traced shape is cut out of the image
        // instead.
        if (keepInside)

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        canvas.drawBitmap(sourceImage, 0, 0, paint);

        System.out.println("#### resultingImage.we " + resultingImage.getWidth() + " resultingImage .hei " + resultingImage.getHeight());

        // A null result means no pixel of the composite is visible, for example when the trace
        // lies wholly outside the image area.
        if (TrimBitmap(resultingImage) != null) {
            Bitmap trimmed = TrimBitmap(resultingImage);
            saveImage(trimmed);
        } else {
            Toast.makeText(CropView.this, "Please crop it properly ", Toast.LENGTH_SHORT).show();
            cropProgress.dismiss();

            doneButton.setColorFilter(Color.WHITE);
            doneText.setTextColor(Color.WHITE);

        }

    }

    /**
     * Empties the crop container, clears clickImage, sizes the container to the current
     * sourceImage and adds a fresh FreeCropView built on that image.
     */
    public void Reset() {

        cropLayout.removeAllViews();
        clickImage.setImageBitmap(null);

        LayoutParams cropLayoutParms = (LayoutParams) cropLayout.getLayoutParams();
        cropLayoutParms.height = sourceImage.getHeight();
        cropLayoutParms.width = sourceImage.getWidth();
        cropLayout.setLayoutParams(cropLayoutParms);
        cropView = new FreeCropView(this, sourceImage);
        cropLayout.addView(cropView);

    }

    /**
     * Makes the root layout's background transparent, then draws it into an ARGB_8888 bitmap of
     * its measured size. A measured size of zero makes createBitmap throw; that exception is
     * logged and the method returns null.
     */
    public Bitmap getScreenShot() {
        RelativeLayout rootLayout = null;
        Bitmap screenshot = null;
        try {

            rootLayout = (RelativeLayout) findViewById(R.id.rootRelative);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            screenshot = Bitmap.createBitmap(rootLayout.getMeasuredWidth(),  rootLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            rootLayout.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }

        return screenshot;
    }

    /**
     * Looks only at the top running task and reports true when its top activity belongs to another
     * package; an empty list or any exception counts as still in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                if (!tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Back does not leave at once; it only leaves through the YES button of the confirmation
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showdialogbox();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop_view);
        // Shows the interstitial that FullscreenAd holds, if one has been loaded.
        InterstitialAd mInterstitialAd = FullscreenAd.mInterstitialAd;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(CropView.this);
        }

        cropLayout = (RelativeLayout) findViewById(R.id.crop_it);
        resetButton = (ImageButton) findViewById(R.id.reset);
        doneButton = (ImageButton) findViewById(R.id.done);
        closeLayout = (RelativeLayout) findViewById(R.id.closeView);
        closeButton = (ImageButton) findViewById(R.id.CloseView);
        ImageView sample = (ImageView) findViewById(R.id.show);
        clickImage = (ImageView) findViewById(R.id.our_image);
        resetText = (TextView) findViewById(R.id.reset_text);
        doneText = (TextView) findViewById(R.id.done_text);
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        final float scale = getResources().getDisplayMetrics().density;

        // Example: at density 2.0 on a 1920-pixel-high display, 100 pixels are reserved, leaving
        // 1820.
        screenHeight = (int) (screenHeight - scale * 50);


        // The extra holds a directory path rather than a URI; the image file inside it is always
        // named temp_img.png.
        String imagePath = getIntent().getStringExtra("image_Uri");

        Uri.parse(imagePath);

        try {
            File f = new File(imagePath, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            sourceImage = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The image is scaled to the largest size that fits the bounds while keeping its aspect
        // ratio, so later code can use its width and height as the crop area.
        sourceImage = resizeImageToNewSize(sourceImage, screenWidth, screenHeight);

        LayoutParams cropLayoutParms = (LayoutParams) cropLayout.getLayoutParams();
        cropLayoutParms.height = sourceImage.getHeight();
        cropLayoutParms.width = sourceImage.getWidth();
        cropLayout.setLayoutParams(cropLayoutParms);
        cropView = new FreeCropView(this, sourceImage);
        cropLayout.addView(cropView);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Gives pressed feedback: the button and its label turn black for 250ms, then go
                // back to white.
                resetButton.setColorFilter(Color.BLACK);
                resetText.setTextColor(Color.BLACK);
                Reset();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        resetButton.setColorFilter(Color.WHITE);
                        resetText.setTextColor(Color.WHITE);

                    }
                }, 250);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeLayout.setVisibility(View.INVISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The 200ms delay lets the dialog and the black pressed colours draw before
                // CropAction does its pixel work on the same main thread.
                cropProgress = ProgressDialog.show(CropView.this, "Please Wait", "Image is processing");
                doneButton.setColorFilter(Color.BLACK);
                doneText.setTextColor(Color.BLACK);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CropAction();
                    }
                }, 200);
            }
        });

        drawButton = (ImageButton) findViewById(R.id.draw_on_image);

        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(CropView.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });
        Reset();

    }

    /**
     * Because sourceImage is static and recycled here, no other screen may keep using that bitmap
     * after this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        System.runFinalization();
        if (sourceImage != null) {
            sourceImage.recycle();
            sourceImage = null;
        }
        deleteCache(CropView.this);
        Runtime.getRuntime().runFinalization(); // finalizing
        Runtime.getRuntime().gc(); // requesting GC
        finish();
        super.onDestroy();
    }

    /**
     * Created in onResume and cancelled in onPause, so a new timer exists for each resumed period.
     */
    Timer timer;

    @Override
    protected void onResume() {
        // The portrait orientation request is repeated every 300ms, starting at once, until
        // onPause cancels the timer.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }, 0, 300);
        super.onResume();
    }

    @Override
    protected void onPause() {
        timer.cancel();
        super.onPause();
    }

    /**
     * Uses the smaller of the two scale factors. Example: 1000x2000 into 1080x1820 gives factors
     * 1.08 and 0.91, so the result is 910x1820. Images smaller than the bounds are scaled up in
     * the same way.
     */
    public Bitmap resizeImageToNewSize(Bitmap inBitmap, int newWidth, int newHeight) {
        int width = inBitmap.getWidth();
        int height = inBitmap.getHeight();
        float newWidth1 = newWidth, newHeight1 = newHeight;

        if (height != newHeight || width != newWidth) {
            float scaleWidth = (newWidth1) / width;
            float scaleHeight = (newHeight1) / height;
            float scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
            newHeight1 = height * scale;
            newWidth1 = width * scale;
        }
        return Bitmap.createScaledBitmap(inBitmap, (int) (newWidth1), (int) (newHeight1), true);
    }


    /**
     * Writes to one fixed file name, so each call overwrites the previous temp_100.png, then
     * registers it with the media store when the write succeeded.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The folder sits under the root of shared external storage, not under the app's own
            // directories.
            String root = Environment.getExternalStorageDirectory() + "/Echo Beach Magic/Temp";
            File dir = new File(root);
            dir.mkdirs();
            String name = "temp";
            String fileName = String.format("%s_%d.png", name, 100);
            File outFile = new File(dir, fileName);

            try {
                FileOutputStream out = new FileOutputStream(outFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                // If the write fails, the method returns before any media store entry is made.
                return;
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The DATA column stores the absolute file path that the new media entry points to.
            values.put(MediaStore.Images.ImageColumns.DATA, outFile.getAbsolutePath());
            ContentResolver resolver = getContentResolver();
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

    }

    /**
     * Runs 500ms later on a Handler bound to the calling thread. It saves the bitmap, opens
     * ImageLayoutFrames with the returned directory under "image_Uri" only if the app is still in
     * front, then always dismisses the dialog and restores the white colours.
     */
    public void saveImage(final Bitmap bitmap) {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String path = saveToInternalStorage(bitmap);

                if (!isApplicationSentToBackground(getApplicationContext())) {
                    Intent intent = new Intent(CropView.this, ImageLayoutFrames.class);
                    intent.putExtra("image_Uri", path);
                    startActivity(intent);
                }

                cropProgress.dismiss();

                doneButton.setColorFilter(Color.WHITE);
                doneText.setTextColor(Color.WHITE);

            }
        }, 500);
    }

    /**
     * YES dismisses the dialog and runs the default back behaviour; NO only dismisses it.
     */
    public void showdialogbox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(CropView.this);
        builder.setTitle("Alert");
        builder.setMessage("Do you want to exit ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                CropView.super.onBackPressed();

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.show();

    }

}
