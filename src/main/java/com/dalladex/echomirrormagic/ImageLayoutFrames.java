/*
 * Builds a picture editor screen where one photo is repeated across many stacked image views to
 * make trail or mirror layouts over a chosen background. onCreate reads temp_img.png from the
 * directory named in the "image_Uri" extra, shrinks it to 90% into workingBitmap, saves that copy
 * to a private directory, makes a horizontally mirrored copy, and fills every frame's views
 * through SetImage. The frame and background buttons switch which of twelve layouts and which
 * backdrop are shown. The flip button mirrors both bitmaps, and the eraser button hands the saved
 * copy to the Eraser activity, whose result reloads the bitmaps. Saving captures the root view,
 * writes it as a PNG to shared pictures storage and opens ShareImage with its Uri.
 */
package com.dalladex.echomirrormagic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.echobeachmagic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnTouchListener so it can register itself on the ZoomView it creates in
 * onCreate. All editing state lives in the fields below and is shared by the click handlers and
 * activity callbacks.
 */
public class ImageLayoutFrames extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Request code for the Eraser activity, compared in onActivityResult. It is 200, so it cannot
     * collide with IMAGE_GALLERY_REQUEST (20).
     */
    public static int Request_Code = 200;
    /**
     * Remember the highlighted frame and background buttons so the next click can clear the old
     * highlight before setting the new one.
     */
    ImageButton selectedFrameButton, selectedBackgroundButton;
    ProgressDialog progressDialog;
    /**
     * originalBitmap is the decoded input. workingBitmap is what most frame views show.
     * flippedBitmap is always built by flip() from workingBitmap, and the flip button flips both,
     * so the two stay mirror images of each other.
     */
    Bitmap originalBitmap, flippedBitmap, workingBitmap;
    /**
     * Only decides which icon the flip button shows. The bitmaps are flipped on every tap whatever
     * its value.
     */
    boolean isFlipped;
    TextView saveText, eraserText, flipText, mirrorText, backgroundText;
    HorizontalScrollView framesScroll, backgroundsScroll;
    ImageButton saveButton, eraserButton, flipButton, mirrorButton, backgroundButton;
    RelativeLayout frame1Layout,frame2Layout,frame3Layout,frame4Layout,frame5Layout,frame6Layout,frame7Layout,frame8Layout,frame9Layout,frame10Layout,frame11Layout,frame12Layout;
    ImageView backgroundImage;
    /**
     * Seventy-six image views in all: frames 1 to 12 hold 6, 6, 5, 5, 9, 3, 3, 9, 6, 6, 9 and 9
     * copies respectively. All are bound in InitilizeViews and filled in SetImage.
     */
    ImageView frame1Image1,frame1Image2,frame1Image3,frame1Image4,frame1Image5,frame1Image6, frame2Image1,frame2Image2,frame2Image3,frame2Image4,frame2Image5,frame2Image6, frame3Image1, frame3Image2, frame3Image3, frame3Image4, frame3Image5, frame4Image1, frame4Image2, frame4Image3, frame4Image4, frame4Image5, frame5Image1, frame5Image2, frame5Image3, frame5Image4, frame5Image5, frame5Image6, frame5Image7, frame5Image8, frame5Image9, frame6Image1, frame6Image2, frame6Image3, frame7Image1, frame7Image2, frame7Image3, frame8Image1, frame8Image2, frame8Image3, frame8Image4, frame8Image5, frame8Image6, frame8Image7, frame8Image8, frame8Image9, frame9Image1, frame9Image2, frame9Image3, frame9Image4, frame9Image5, frame9Image6, frame10Image1, frame10Image2, frame10Image3, frame10Image4, frame10Image5, frame10Image6, frame11Image1, frame11Image2, frame11Image3, frame11Image4, frame11Image5, frame11Image6, frame11Image7, frame11Image8, frame11Image9, frame12Image1, frame12Image2, frame12Image3, frame12Image4, frame12Image5, frame12Image6, frame12Image7, frame12Image8, frame12Image9;
    /**
     * Pixel size of originalBitmap, set in onCreate and read by cropBitmap1. onActivityResult
     * declares locals with the same names, so a gallery image never changes these fields.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Display size in pixels from the display metrics. Read only when fitting a gallery image as
     * the background.
     */
    int screenWidth, screenHeight;

    // Draws the original image scaled down to 90% of its size
    private Bitmap  cropBitmap1(){
        System.out.println();
        // (int) truncates toward zero. A 1000x800 input gives a 900x720 output, and a width of
        // 1001 gives 900 (900.9 truncated).
        Bitmap output = Bitmap.createBitmap((int) (imageWidth*0.9), (int) (imageHeight*0.9), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);

        // The destination rectangle covers the whole output, and the null source rectangle means
        // the whole of originalBitmap is stretched into it.
        final Rect rect = new Rect(0, 0, (int) (imageWidth*0.9), (int) (imageHeight*0.9));

        canvas.drawBitmap(originalBitmap, null, rect, paint);

        return output;
    }
    /**
     * Uses the app-private directory "EchoBeachMagic", which getDir creates if it is missing. It
     * returns the directory path, not the file path, and readers append "temp_img.png" themselves.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File dir = cw.getDir("EchoBeachMagic", Context.MODE_PRIVATE);
        System.out.println("#### dir "+dir);
        // Deletes every file already in the directory, so after the write only temp_img.png
        // remains there.
        if (dir.isDirectory()){
            String[] children = dir.list();
            System.out.println("#### children "+children);
            for (int i=0; i<children.length; i++){
                new File(dir, children[i]).delete();
            }
        }
        File mypath = new File(dir, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
        // This directory path is what the eraser button passes to Eraser under the "image_Uri"
        // key.
        return dir.getAbsolutePath();
    }
    /**
     * Writes the bitmap as a PNG to public pictures storage and returns a Uri that ShareImage or
     * the delete path in saveImage can use. nextInt(10000) gives 0 to 9999, which becomes part of
     * the file name.
     */
    public Uri FinalSaveBitmap(Bitmap bitmapImage){
        Random random = new Random();
        int RandomNumber = random.nextInt(10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "echo_beach_magic"+RandomNumber+".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // RELATIVE_PATH puts the file in Pictures/Echo Beach Magic without the app touching a
            // file path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator+"Echo Beach Magic");

            // insert creates the row and returns its Uri. If it returns null, requireNonNull on
            // the next lines throws a NullPointerException, which the IOException catch does not
            // handle.
            Uri collection = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            FileOutputStream fos;
            System.out.println("#### savedImageUri >Q "+collection);
            try {
                fos = (FileOutputStream) getContentResolver().openOutputStream(Objects.requireNonNull(collection));
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return collection;
        }
        else {
            // Folder at the root of external storage, created together with any missing parents.
            File path = new File(Environment.getExternalStorageDirectory() + "/Echo Beach Magic");
            if (!path.exists()){
                path.mkdirs();
            }

            File file = new File(path, String.format("%s_%d.png", "echo_beach_magic", RandomNumber));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos); //100 means max
                fos.close();
            }
            catch (Exception e){
            }

            // The argument 3 is the initial capacity, matching the three values put below.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.ImageColumns.TITLE, "echo_beach_magic");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            // DATA carries the absolute file path so the media row points at the file written
            // above.
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            Uri collection = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("#### savedImageUri <Q "+collection);
            return collection;
        }
    }

    /**
     * Binds the twelve frame layouts and every frame image view, shows only frame 1 and sets the
     * default beach_1 background. It must run after setContentView and before SetImage,
     * OnClickFrames or resetviews, because those dereference these fields.
     */
    public void InitilizeViews(){

        frame1Layout=(RelativeLayout) findViewById(R.id.First_Frame);
        frame2Layout=(RelativeLayout) findViewById(R.id.Second_Frame);
        frame3Layout=(RelativeLayout) findViewById(R.id.Third_Frame);
        frame4Layout=(RelativeLayout) findViewById(R.id.Fourth_Frame);
        frame5Layout=(RelativeLayout) findViewById(R.id.Five_Frame);
        frame6Layout=(RelativeLayout) findViewById(R.id.Sixth_Frame);
        frame7Layout=(RelativeLayout) findViewById(R.id.Seven_Frame);
        frame8Layout=(RelativeLayout) findViewById(R.id.Eight_Frame);
        frame9Layout=(RelativeLayout) findViewById(R.id.Nine_Frame);
        frame10Layout=(RelativeLayout) findViewById(R.id.Ten_Frame);
        frame11Layout=(RelativeLayout) findViewById(R.id.Leven_Frame);
        frame12Layout=(RelativeLayout) findViewById(R.id.Twelve_Frame);

        // Frame 1 starts visible, matching the frame1 button that onCreate highlights at the end.
        frame1Layout.setVisibility(View.VISIBLE);
        frame2Layout.setVisibility(View.INVISIBLE);
        frame3Layout.setVisibility(View.INVISIBLE);
        frame4Layout.setVisibility(View.INVISIBLE);
        frame5Layout.setVisibility(View.INVISIBLE);
        frame6Layout.setVisibility(View.INVISIBLE);
        frame7Layout.setVisibility(View.INVISIBLE);
        frame8Layout.setVisibility(View.INVISIBLE);
        frame9Layout.setVisibility(View.INVISIBLE);
        frame10Layout.setVisibility(View.INVISIBLE);
        frame11Layout.setVisibility(View.INVISIBLE);
        frame12Layout.setVisibility(View.INVISIBLE);

        backgroundImage=(ImageView) findViewById(R.id.background);
        backgroundImage.setImageResource(R.drawable.beach_1);
        frame1Image1=(ImageView) findViewById(R.id.imagef1_1);
        frame1Image2=(ImageView) findViewById(R.id.imagef1_2);
        frame1Image3=(ImageView) findViewById(R.id.imagef1_3);
        frame1Image4=(ImageView) findViewById(R.id.imagef1_4);
        frame1Image5=(ImageView) findViewById(R.id.imagef1_5);
        frame1Image6=(ImageView) findViewById(R.id.imagef1_6);

        frame2Image1=(ImageView) findViewById(R.id.imagef2_1);
        frame2Image2=(ImageView) findViewById(R.id.imagef2_2);
        frame2Image3=(ImageView) findViewById(R.id.imagef2_3);
        frame2Image4=(ImageView) findViewById(R.id.imagef2_4);
        frame2Image5=(ImageView) findViewById(R.id.imagef2_5);
        frame2Image6=(ImageView) findViewById(R.id.imagef2_6);

        frame3Image1=(ImageView) findViewById(R.id.imagef3_1);
        frame3Image2=(ImageView) findViewById(R.id.imagef3_2);
        frame3Image3=(ImageView) findViewById(R.id.imagef3_3);
        frame3Image4=(ImageView) findViewById(R.id.imagef3_4);
        frame3Image5=(ImageView) findViewById(R.id.imagef3_5);

        frame4Image1=(ImageView) findViewById(R.id.imagef4_1);
        frame4Image2=(ImageView) findViewById(R.id.imagef4_2);
        frame4Image3=(ImageView) findViewById(R.id.imagef4_3);
        frame4Image4=(ImageView) findViewById(R.id.imagef4_4);
        frame4Image5=(ImageView) findViewById(R.id.imagef4_5);

        frame5Image1=(ImageView) findViewById(R.id.imagef5_1);
        frame5Image2=(ImageView) findViewById(R.id.imagef5_2);
        frame5Image3=(ImageView) findViewById(R.id.imagef5_3);
        frame5Image4=(ImageView) findViewById(R.id.imagef5_4);
        frame5Image5=(ImageView) findViewById(R.id.imagef5_5);
        frame5Image6=(ImageView) findViewById(R.id.imagef5_6);
        frame5Image7=(ImageView) findViewById(R.id.imagef5_7);
        frame5Image8=(ImageView) findViewById(R.id.imagef5_8);
        frame5Image9=(ImageView) findViewById(R.id.imagef5_9);

        frame6Image1=(ImageView) findViewById(R.id.imagef6_1);
        frame6Image2=(ImageView) findViewById(R.id.imagef6_2);
        frame6Image3=(ImageView) findViewById(R.id.imagef6_3);

        frame7Image1=(ImageView) findViewById(R.id.imagef7_1);
        frame7Image2=(ImageView) findViewById(R.id.imagef7_2);
        frame7Image3=(ImageView) findViewById(R.id.imagef7_3);

        frame8Image1=(ImageView) findViewById(R.id.imagef8_1);
        frame8Image2=(ImageView) findViewById(R.id.imagef8_2);
        frame8Image3=(ImageView) findViewById(R.id.imagef8_3);
        frame8Image4=(ImageView) findViewById(R.id.imagef8_4);
        frame8Image5=(ImageView) findViewById(R.id.imagef8_5);
        frame8Image6=(ImageView) findViewById(R.id.imagef8_6);
        frame8Image7=(ImageView) findViewById(R.id.imagef8_7);
        frame8Image8=(ImageView) findViewById(R.id.imagef8_8);
        frame8Image9=(ImageView) findViewById(R.id.imagef8_9);

        frame9Image1=(ImageView) findViewById(R.id.imagef9_1);
        frame9Image2=(ImageView) findViewById(R.id.imagef9_2);
        frame9Image3=(ImageView) findViewById(R.id.imagef9_3);
        frame9Image4=(ImageView) findViewById(R.id.imagef9_4);
        frame9Image5=(ImageView) findViewById(R.id.imagef9_5);
        frame9Image6=(ImageView) findViewById(R.id.imagef9_6);

        frame10Image1=(ImageView) findViewById(R.id.imagef10_1);
        frame10Image2=(ImageView) findViewById(R.id.imagef10_2);
        frame10Image3=(ImageView) findViewById(R.id.imagef10_3);
        frame10Image4=(ImageView) findViewById(R.id.imagef10_4);
        frame10Image5=(ImageView) findViewById(R.id.imagef10_5);
        frame10Image6=(ImageView) findViewById(R.id.imagef10_6);

        frame11Image1=(ImageView) findViewById(R.id.imagef11_1);
        frame11Image2=(ImageView) findViewById(R.id.imagef11_2);
        frame11Image3=(ImageView) findViewById(R.id.imagef11_3);
        frame11Image4=(ImageView) findViewById(R.id.imagef11_4);
        frame11Image5=(ImageView) findViewById(R.id.imagef11_5);
        frame11Image6=(ImageView) findViewById(R.id.imagef11_6);
        frame11Image7=(ImageView) findViewById(R.id.imagef11_7);
        frame11Image8=(ImageView) findViewById(R.id.imagef11_8);
        frame11Image9=(ImageView) findViewById(R.id.imagef11_9);

        frame12Image1=(ImageView) findViewById(R.id.imagef12_1);
        frame12Image2=(ImageView) findViewById(R.id.imagef12_2);
        frame12Image3=(ImageView) findViewById(R.id.imagef12_3);
        frame12Image4=(ImageView) findViewById(R.id.imagef12_4);
        frame12Image5=(ImageView) findViewById(R.id.imagef12_5);
        frame12Image6=(ImageView) findViewById(R.id.imagef12_6);
        frame12Image7=(ImageView) findViewById(R.id.imagef12_7);
        frame12Image8=(ImageView) findViewById(R.id.imagef12_8);
        frame12Image9=(ImageView) findViewById(R.id.imagef12_9);
    }

    /**
     * Click handler that takes the clicked view as an argument. The cast means the view must be an
     * ImageButton, or a ClassCastException is thrown. The old selection goes white and the new one
     * black, and resetviews hides all layouts before the switch shows one. For example, tapping
     * frame7 leaves only frame7Layout visible, while an unlisted id leaves every frame hidden.
     */
    public void OnClickFrames(View v){
        if (selectedFrameButton != null){
            selectedFrameButton.setColorFilter(Color.WHITE);
        }
        selectedFrameButton = (ImageButton) v;
        selectedFrameButton.setColorFilter(Color.BLACK);
        resetviews();

        switch (v.getId()){
            case R.id.frame1 :
                frame1Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame2 :
                frame2Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame3 :
                frame3Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame4 :
                frame4Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame5 :
                frame5Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame6 :
                frame6Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame7 :
                frame7Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame8 :
                frame8Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame9 :
                frame9Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame10 :
                frame10Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame11 :
                frame11Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.frame12 :
                frame12Layout.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Same selection pattern as OnClickFrames, but the highlight is a background colour.
     * Color.alpha(0) evaluates to 0, a fully transparent colour, which clears the old highlight.
     * An id outside the thirteen cases moves the highlight but keeps the current background.
     */
    public void SetBackground (View v){
        if (selectedBackgroundButton != null){
            selectedBackgroundButton.setBackgroundColor(Color.alpha(0));
        }
        selectedBackgroundButton = (ImageButton) v;
        selectedBackgroundButton.setBackgroundColor(Color.BLACK);
        switch (v.getId()){
            case R.id.backgrond1 :
                backgroundImage.setImageResource(R.drawable.beach_1);
                break;

            case R.id.backgrond2 :
                backgroundImage.setImageResource(R.drawable.beach_2);
                break;

            case R.id.backgrond3 :
                backgroundImage.setImageResource(R.drawable.beach_3);
                break;

            case R.id.backgrond4 :
                backgroundImage.setImageResource(R.drawable.beach_4);
                break;

            case R.id.backgrond5 :
                backgroundImage.setImageResource(R.drawable.beach_5);
                break;

            case R.id.backgrond6 :
                backgroundImage.setImageResource(R.drawable.beach_6);
                break;

            case R.id.backgrond7 :
                backgroundImage.setImageResource(R.drawable.beach_7);
                break;

            case R.id.backgrond8 :
                backgroundImage.setImageResource(R.drawable.beach_8);
                break;

            case R.id.backgrond9 :
                backgroundImage.setImageResource(R.drawable.beach_9);
                break;

            case R.id.backgrond10 :
                backgroundImage.setImageResource(R.drawable.beach_10);
                break;

            case R.id.backgrond11 :
                backgroundImage.setImageResource(R.drawable.beach_11);
                break;

            case R.id.backgrond12 :
                backgroundImage.setImageResource(R.drawable.beach_12);
                break;

            case R.id.backgrond13 :
                backgroundImage.setImageResource(R.drawable.beach_13);
                break;
        }
    }
    /**
     * Gives every frame view the current bitmaps. The lower three views of frames 9 and 10 get
     * flippedBitmap and all the rest get workingBitmap. The same bitmap objects are shared by all
     * views. This must be called again after either bitmap field is replaced, which onCreate, the
     * flip button and the eraser result do.
     */
    public void SetImage(){

        frame1Image1.setImageBitmap(workingBitmap);
        frame1Image2.setImageBitmap(workingBitmap);
        frame1Image3.setImageBitmap(workingBitmap);
        frame1Image4.setImageBitmap(workingBitmap);
        frame1Image5.setImageBitmap(workingBitmap);
        frame1Image6.setImageBitmap(workingBitmap);

        frame2Image1.setImageBitmap(workingBitmap);
        frame2Image2.setImageBitmap(workingBitmap);
        frame2Image3.setImageBitmap(workingBitmap);
        frame2Image4.setImageBitmap(workingBitmap);
        frame2Image5.setImageBitmap(workingBitmap);
        frame2Image6.setImageBitmap(workingBitmap);

        frame3Image1.setImageBitmap(workingBitmap);
        frame3Image2.setImageBitmap(workingBitmap);
        frame3Image3.setImageBitmap(workingBitmap);
        frame3Image4.setImageBitmap(workingBitmap);
        frame3Image5.setImageBitmap(workingBitmap);

        frame4Image1.setImageBitmap(workingBitmap);
        frame4Image2.setImageBitmap(workingBitmap);
        frame4Image3.setImageBitmap(workingBitmap);
        frame4Image4.setImageBitmap(workingBitmap);
        frame4Image5.setImageBitmap(workingBitmap);

        frame5Image1.setImageBitmap(workingBitmap);
        frame5Image2.setImageBitmap(workingBitmap);
        frame5Image3.setImageBitmap(workingBitmap);
        frame5Image4.setImageBitmap(workingBitmap);
        frame5Image5.setImageBitmap(workingBitmap);
        frame5Image6.setImageBitmap(workingBitmap);
        frame5Image7.setImageBitmap(workingBitmap);
        frame5Image8.setImageBitmap(workingBitmap);
        frame5Image9.setImageBitmap(workingBitmap);

        frame6Image1.setImageBitmap(workingBitmap);
        frame6Image2.setImageBitmap(workingBitmap);
        frame6Image3.setImageBitmap(workingBitmap);

        frame7Image1.setImageBitmap(workingBitmap);
        frame7Image2.setImageBitmap(workingBitmap);
        frame7Image3.setImageBitmap(workingBitmap);

        frame8Image1.setImageBitmap(workingBitmap);
        frame8Image2.setImageBitmap(workingBitmap);
        frame8Image3.setImageBitmap(workingBitmap);
        frame8Image4.setImageBitmap(workingBitmap);
        frame8Image5.setImageBitmap(workingBitmap);
        frame8Image6.setImageBitmap(workingBitmap);
        frame8Image7.setImageBitmap(workingBitmap);
        frame8Image8.setImageBitmap(workingBitmap);
        frame8Image9.setImageBitmap(workingBitmap);

        frame9Image1.setImageBitmap(workingBitmap);
        frame9Image2.setImageBitmap(workingBitmap);
        frame9Image3.setImageBitmap(workingBitmap);
        frame9Image4.setImageBitmap(flippedBitmap);
        frame9Image5.setImageBitmap(flippedBitmap);
        frame9Image6.setImageBitmap(flippedBitmap);

        frame10Image1.setImageBitmap(workingBitmap);
        frame10Image2.setImageBitmap(workingBitmap);
        frame10Image3.setImageBitmap(workingBitmap);
        frame10Image4.setImageBitmap(flippedBitmap);
        frame10Image5.setImageBitmap(flippedBitmap);
        frame10Image6.setImageBitmap(flippedBitmap);

        frame11Image1.setImageBitmap(workingBitmap);
        frame11Image2.setImageBitmap(workingBitmap);
        frame11Image3.setImageBitmap(workingBitmap);
        frame11Image4.setImageBitmap(workingBitmap);
        frame11Image5.setImageBitmap(workingBitmap);
        frame11Image6.setImageBitmap(workingBitmap);
        frame11Image7.setImageBitmap(workingBitmap);
        frame11Image8.setImageBitmap(workingBitmap);
        frame11Image9.setImageBitmap(workingBitmap);

        frame12Image1.setImageBitmap(workingBitmap);
        frame12Image2.setImageBitmap(workingBitmap);
        frame12Image3.setImageBitmap(workingBitmap);
        frame12Image4.setImageBitmap(workingBitmap);
        frame12Image5.setImageBitmap(workingBitmap);
        frame12Image6.setImageBitmap(workingBitmap);
        frame12Image7.setImageBitmap(workingBitmap);
        frame12Image8.setImageBitmap(workingBitmap);
        frame12Image9.setImageBitmap(workingBitmap);


        // setAlpha(int) uses 0 to 255, with 255 opaque. Frame 1 fades 255 (unset), 240, 210, 167,
        // 127, 100, so each later copy is more see-through. For example, 127 is about half
        // opacity.
        frame1Image2.setAlpha(240);
        frame1Image3.setAlpha(210);
        frame1Image4.setAlpha(167);
        frame1Image5.setAlpha(127);
        frame1Image6.setAlpha(100);

        frame2Image2.setAlpha(240);
        frame2Image3.setAlpha(210);
        frame2Image4.setAlpha(167);
        frame2Image5.setAlpha(127);
        frame2Image6.setAlpha(127);

        frame3Image2.setAlpha(240);
        frame3Image3.setAlpha(210);
        frame3Image4.setAlpha(127);
        frame3Image5.setAlpha(100);

        frame4Image2.setAlpha(240);
        frame4Image3.setAlpha(210);
        frame4Image4.setAlpha(127);
        frame4Image5.setAlpha(100);

        // Frame 5 runs the other way: its first view is 127, then 180, 210 and 240. Views not set
        // here keep full opacity.
        frame5Image1.setAlpha(127);
        frame5Image2.setAlpha(180);
        frame5Image3.setAlpha(180);
        frame5Image4.setAlpha(210);
        frame5Image5.setAlpha(210);
        frame5Image6.setAlpha(240);
        frame5Image6.setAlpha(240);

        // Frame 8 fades in pairs, 220, 180 and 127. Its first three views stay opaque.
        frame8Image4.setAlpha(220);
        frame8Image5.setAlpha(220);
        frame8Image6.setAlpha(180);
        frame8Image7.setAlpha(180);
        frame8Image8.setAlpha(127);
        frame8Image9.setAlpha(127);
    }
    /**
     * preScale(-1,1) mirrors left to right, and createBitmap shifts the result back into the same
     * width and height. Flipping twice restores the original orientation, which the flip button
     * relies on. The density is set to DENSITY_DEFAULT (160).
     */
    public Bitmap flip (Bitmap image){
        Matrix matrix = new Matrix();
        matrix.preScale(-1,1);

        Bitmap flippedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
        flippedImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return flippedImage;
    }
    /**
     * Same as flip but with preScale(1,-1), which mirrors top to bottom.
     */
    public Bitmap flip2 (Bitmap image){
        Matrix matrix2 = new Matrix();
        matrix2.preScale(1,-1);

        Bitmap flippedImage2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix2, false);
        flippedImage2.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return flippedImage2;
    }
    /**
     * The drawing-cache copy supplies only the size. The copy is taken before the cache is
     * disabled, because disabling it discards the cached bitmap. The view is then drawn into a
     * fresh ARGB_8888 bitmap of that size, which is returned.
     */
    public Bitmap getScreenShot1(){
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap1));
        return bitmap1;
    }
    /**
     * Reads the top task through getRunningTasks(1). It returns true only when that task's top
     * activity belongs to another package. An empty list or any exception gives false, so the
     * caller goes ahead as if the app were in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch (Exception e){
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Request_Code) {
            if (resultCode == 2) {
                // The extra holds a directory, and the file name inside it is fixed, as in
                // saveToInternalStorage.
                String erasedImagePath = data.getStringExtra("erase_image");
                try{
                    File f1=new File(erasedImagePath, "temp_img.png");
                    FileInputStream in = new FileInputStream(f1);
                    workingBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Rebuilds the mirrored copy so frames 9 and 10 show the erased image too.
                    flippedBitmap = flip(workingBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If opening the file throws, workingBitmap keeps its previous value and SetImage
                // just applies the old bitmaps again.
                SetImage();
            }
        }
        else if (requestCode == IMAGE_GALLERY_REQUEST){
            if (resultCode == RESULT_OK){
                Uri imageUri = data.getData();
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(imageUri);
                }
                catch (FileNotFoundException e){
                    e.printStackTrace();
                }
                // If opening the stream or decoding failed, image is null and nothing changes.
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                if (image == null)
                    return;
                // These locals shadow the fields of the same names, so the loop below changes only
                // local copies.
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                // Only landscape images are accepted. A square image, say 800x800, fails this test
                // and gets the toast.
                if (imageWidth > imageHeight){
                    // Shrink in 10% steps until the image fits on the screen
                    while (imageWidth > screenWidth || imageHeight > screenHeight){
                        // For example, a 3000x2000 image on a 1920x1080 screen goes to 2700x1800,
                        // 2430x1620, 2187x1458, 1968x1312, 1771x1180 and finally 1593x1062, where
                        // both fit.
                        imageWidth = (int) (imageWidth*0.9);
                        imageHeight = (int) (imageHeight*0.9);
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(image, (imageWidth/imageWidth)*screenWidth, (imageHeight/imageHeight)*screenHeight, true);
                    backgroundImage.setImageBitmap(scaled);
                }
                else
                    Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Request code for the gallery picker, sent by openGallery and matched in onActivityResult.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;

    // The ZoomView handles its own pinch and drag.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        showdialogbox();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_layout_frames);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        saveText = findViewById(R.id.save_text);
        eraserText = findViewById(R.id.eraser_text);
        flipText = findViewById(R.id.flip_text);
        mirrorText = findViewById(R.id.mirror_text);
        backgroundText = findViewById(R.id.bg_text);

        framesScroll = findViewById(R.id.Frames_Scroll);
        // Both option strips start hidden. The mirror and background buttons toggle them.
        framesScroll.setVisibility(View.INVISIBLE);

        // Must come before SetImage below, which uses the views bound here.
        InitilizeViews();
        backgroundsScroll = findViewById(R.id.backgrounds);
        backgroundsScroll.setVisibility(View.INVISIBLE);

        // The extra is a directory path, as the File constructor below shows; temp_img.png is read
        // from inside it.
        String fileString = getIntent().getStringExtra("image_Uri");
        Uri InputUri = Uri.parse(fileString);

        try{
            File f = new File(fileString, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            // imageWidth and imageHeight are only set if reading succeeds. cropBitmap1 below
            // depends on them and on originalBitmap.
            originalBitmap = BitmapFactory.decodeStream(in);
            in.close();
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Screen size is read after the image and is used only when fitting gallery backgrounds.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        ZoomView zoomView = (ZoomView) findViewById(R.id.zoomView);
        // A new ZoomView is created with the screen size, and this activity is its touch listener.
        // onTouch returns false.
        ZoomView zoomView1 = new ZoomView(this,screenWidth, screenHeight);
        zoomView1.setOnTouchListener(this);

        // Requires originalBitmap and its size from the block above.
        workingBitmap = cropBitmap1();
        // Runs once, so Eraser always receives this first 90% copy, even after flips or earlier
        // erasing. It is final so the eraser listener can capture it.
        final String savedPath = saveToInternalStorage(workingBitmap);

        saveButton = findViewById(R.id.save);
        eraserButton =  findViewById(R.id.eraser);
        flipButton = findViewById(R.id.flip);
        mirrorButton = findViewById(R.id.mirror);
        backgroundButton = findViewById(R.id.backgrond_button);
        RelativeLayout zoomPan = findViewById(R.id.ZoomPan_Layout);
        final ImageButton closeZoomButton = findViewById(R.id.close_zoom_pan);
        closeZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeZoomButton.setVisibility(View.INVISIBLE);
            }
        });

        // flippedBitmap must exist before SetImage, because frames 9 and 10 read it.
        flippedBitmap = flip(workingBitmap);
        SetImage();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserButton.setColorFilter(Color.BLACK);
                eraserText.setTextColor(Color.BLACK);
                // After 300 ms, Eraser is started only if the app is still in front. The button
                // colours are reset only in that branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isApplicationSentToBackground(getApplicationContext())) {
                            Intent intent = new Intent(ImageLayoutFrames.this, Eraser.class);
                            intent.putExtra("image_Uri", savedPath);
                            // The result comes back to onActivityResult under Request_Code.
                            startActivityForResult(intent, Request_Code);
                            eraserButton.setColorFilter(Color.WHITE);
                            eraserText.setTextColor(Color.WHITE);
                        }
                    }
                }, 300);
            }
        });
        // Toggles the frame strip and always closes the background strip and clears its highlight,
        // so at most one strip is open.
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundsScroll.setVisibility(View.INVISIBLE);
                backgroundButton.setColorFilter(Color.WHITE);
                backgroundText.setTextColor(Color.WHITE);
                if (framesScroll.getVisibility() == View.INVISIBLE) {
                    framesScroll.setVisibility(View.VISIBLE);
                    mirrorButton.setColorFilter(Color.BLACK);
                    mirrorText.setTextColor(Color.BLACK);
                } else {
                    framesScroll.setVisibility(View.INVISIBLE);
                    mirrorButton.setColorFilter(Color.WHITE);
                    mirrorText.setTextColor(Color.WHITE);
                }
            }
        });
        // Mirror of the mirror-button handler: it toggles the background strip and always closes
        // the frame strip.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                framesScroll.setVisibility(View.INVISIBLE);
                mirrorButton.setColorFilter(Color.WHITE);
                mirrorText.setTextColor(Color.WHITE);
                if (backgroundsScroll.getVisibility() == View.INVISIBLE){
                    backgroundsScroll.setVisibility(View.VISIBLE);
                    backgroundButton.setColorFilter(Color.BLACK);
                    backgroundText.setTextColor(Color.BLACK);
                } else{
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    backgroundButton.setColorFilter(Color.WHITE);
                    backgroundText.setTextColor(Color.WHITE);
                }
            }
        });
        isFlipped = false;
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipButton.setColorFilter(Color.BLACK);
                flipText.setTextColor(Color.BLACK);
                // Resets the press highlight after 200 ms as visual feedback. The flip itself
                // happens at once below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipButton.setColorFilter(Color.WHITE);
                        flipText.setTextColor(Color.WHITE);
                    }
                },200);

                if (!isFlipped) {
                    isFlipped = true;
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    isFlipped = false;
                    flipButton.setImageResource(R.drawable.flip);
                }
                // Both bitmaps are flipped, so the pair swaps orientation while staying mirror
                // images. Two taps bring back the starting images, each time as new bitmap
                // objects.
                workingBitmap = flip(workingBitmap);
                flippedBitmap = flip(flippedBitmap);
                SetImage();
            }
        });
        // Highlights the defaults that InitilizeViews chose, frame 1 and background 1, so the
        // first real click un-highlights them correctly.
        selectedFrameButton = findViewById(R.id.frame1);
        selectedFrameButton.setColorFilter(Color.BLACK);
        selectedBackgroundButton = findViewById(R.id.backgrond1);
        selectedBackgroundButton.setBackgroundColor(Color.BLACK);
    }

    Timer timer;

    @Override
    protected void onResume() {
        // Keeps forcing landscape orientation every 300 ms until onPause cancels the timer
        timer = new Timer();
        // First run is immediate (delay 0), then it repeats every 300 ms on the timer's own
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }, 0,300);

        super.onResume();
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot be scheduled again, which is why onResume creates a new one
        // each time.
        timer.cancel();
        super.onPause();
    }

    /**
     * Opens a picker for images, seeded with the public Pictures path turned into a Uri. The
     * chosen image comes back in onActivityResult under IMAGE_GALLERY_REQUEST.
     */
    public void openGallery(View view) {
        Intent gallery = new Intent(Intent.ACTION_PICK);
        File galleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String gPath = galleryPath.getPath();
        Uri gUri = Uri.parse(gPath);
        gallery.setDataAndType(gUri, "image/*");
        startActivityForResult(gallery, IMAGE_GALLERY_REQUEST);
    }


    /**
     * INVISIBLE hides a layout but keeps its space in the parent, unlike GONE. Callers show one
     * layout again right after.
     */
    public void resetviews()
    {
        frame1Layout.setVisibility(View.INVISIBLE);
        frame2Layout.setVisibility(View.INVISIBLE);
        frame3Layout.setVisibility(View.INVISIBLE);
        frame4Layout.setVisibility(View.INVISIBLE);
        frame5Layout.setVisibility(View.INVISIBLE);
        frame6Layout.setVisibility(View.INVISIBLE);
        frame7Layout.setVisibility(View.INVISIBLE);
        frame8Layout.setVisibility(View.INVISIBLE);
        frame9Layout.setVisibility(View.INVISIBLE);
        frame10Layout.setVisibility(View.INVISIBLE);
        frame11Layout.setVisibility(View.INVISIBLE);
        frame12Layout.setVisibility(View.INVISIBLE);
    }

    /**
     * The Handler is created on the main thread, so after 500 ms the capture and file write run
     * there, after the dialog and black highlight have been posted. The highlight and dialog are
     * cleared at the end in both branches.
     */
    public void saveImage(){
        saveButton.setColorFilter(Color.BLACK);
        saveText.setTextColor(Color.BLACK);
        progressDialog = ProgressDialog.show(ImageLayoutFrames.this, "Please Wait","Image is saving");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The capture must happen before saving, and it includes whatever frame and
                // background are visible now.
                final Uri uriToSend = FinalSaveBitmap(getScreenShot1());
                // In the foreground, ShareImage gets the Uri as a string under "imageToShare-uri".
                // If another app is on top, the saved image is removed again on a background task
                // instead.
                if (!isApplicationSentToBackground(getApplicationContext())) {
                    Intent intent = new Intent(ImageLayoutFrames.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", uriToSend.toString());
                    startActivity(intent);
                }
                else {
                    final File fileToDelete = new File(uriToSend.getPath());
                    AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            String imagePath = uriToSend.getPath();
                            if ("content".equals(uriToSend.getScheme()))
                                getContentResolver().delete(uriToSend, null, null);
                            fileToDelete.delete();
                            if (fileToDelete.exists())
                                fileToDelete.delete();
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imagePath}, null, null);
                            return null;
                        }
                    };
                    myTask.execute();
                }
                progressDialog.dismiss();
                saveButton.setColorFilter(Color.WHITE);
                saveText.setTextColor(Color.WHITE);
            }
        },500);
    }
    /**
     * Shows a Yes/No exit dialog. NO only dismisses it.
     */
    public void showdialogbox() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Alert ");
        alertDialog.setMessage("Do you want to exit ?");
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Calls AppCompatActivity's onBackPressed directly. Calling the override
                        // here would just open this dialog again.
                        ImageLayoutFrames.super.onBackPressed();
                    }
                });

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }
}
