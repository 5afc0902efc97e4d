/*
 * Robolectric test of the share screen. It writes a two-colour PNG into the shared images
 * collection through the content resolver and opens ShareImage with that image's URI as a string
 * extra. It checks that the ImageView holds the decoded picture at its saved width. It then clicks
 * share and checks that a chooser was started around an ACTION_SEND of type image/png carrying the
 * same URI as its stream.
 */
package com.dalladex.echomirrormagic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalladex.echobeachmagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    @Test
    public void showsTheSavedImageAndSharesItsUri() throws Exception {
        // saved as ImageLayoutFrames saves it: a PNG in the pictures collection
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "echo.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        // A 60 by 40 image, red for x below 30 and blue from x 30, so the checks at x 2 and x 57
        // sit well inside each half.
        TestImages.twoColours(60, 40, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing completes the write before the activity reads the URI.
        out.close();

        Intent intent = new Intent().putExtra("imageToShare-uri", uri.toString());
        // setup() takes the activity through create, start and resume, so the image is in the view
        // before it is read here.
        ShareImage activity = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.share_image);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(2, 20));
        assertEquals(Color.BLUE, shown.getPixel(57, 20));

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The extra went in as a string, yet this matches, because Uri equality compares the
        // string form.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
