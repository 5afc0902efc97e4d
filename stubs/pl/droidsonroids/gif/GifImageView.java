// Stand-in for the gif library's GifImageView: the real one needs a native library that only runs on
// Android devices, so this one is a plain ImageView and shows the first (still) image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
