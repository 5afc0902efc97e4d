package com.dalladex.echomirrormagic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

final class TestImages {
    // writes the image as temp_img.png into a new directory and returns the directory, as the screens hand it on
    static String saveInDirectory(Bitmap image) throws IOException {
        // A fresh temp directory each call keeps runs from overwriting each other's temp_img.png.
        File dir = Files.createTempDirectory("image").toFile();
        FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return dir.getAbsolutePath();
    }

    // the left half in one colour, the right half in another
    static Bitmap twoColours(int width, int height, int left, int right) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole image takes the left colour first; the rectangle below then paints over the
        // right half.
        image.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // For width 60 the rectangle starts at x = 30, so x 0 to 29 keep the left colour.
        new Canvas(image).drawRect(width / 2f, 0, width, height, paint);
        return image;
    }
}
