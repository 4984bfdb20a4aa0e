/*
 * A one-screen viewer. onCreate inflates the layout, builds a File from the intent's path and
 * hands it to Glide, which loads and decodes it asynchronously and sets the result on the layout's
 * image view.
 */
package diy.fazzbe.stylecost.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;

import diy.fazzbe.stylecost.R;

/** Shows the image file whose path comes in the "fullscreen" extra, filling the screen. */
public class FullScreenImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);
        ImageView image = findViewById(R.id.image);
        Glide.with(this).load(new File(getIntent().getStringExtra("fullscreen"))).into(image);
    }
}
