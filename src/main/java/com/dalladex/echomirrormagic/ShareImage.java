/*
 * Shows the image whose Uri string comes in the starting intent's "imageToShare-uri" extra.
 * Tapping the share button sends that same Uri to another app, picked through the system chooser,
 * as a PNG stream.
 */
package com.dalladex.echomirrormagic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.echobeachmagic.R;

public class ShareImage extends AppCompatActivity {

    // Shows the saved image of "imageToShare-uri" and shares that Uri.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView imageView = findViewById(R.id.share_image);
        imageView.setImageURI(imageUri);
        // imageUri is final so that the click listener can capture it.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is declared as PNG whatever the file holds; receiving apps choose how
                // to handle it from this.
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });
    }
}
