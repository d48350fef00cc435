/*
 * Shows a full-screen splash image for five seconds, then opens MainActivity and finishes. The
 * first launch is detected by a missing open-count entry; it stores "1" and shows bundled
 * drawables. Later launches read Base64-encoded images from the image_splash preferences and show
 * them through LoadSplash, which falls back to the same drawables when an entry is missing. The
 * image is chosen by screen size class and orientation. Only normal and large sizes are handled,
 * and other sizes keep whatever the layout sets. onConfigurationChanged repeats that choice on
 * rotation, using last_open_th as read in onCreate.
 */
package my.com.belmezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Splashscreen extends Activity {

    ImageView imgViewSplash;

    byte[] img_byte;
    String splash_load;
    String file_n_data_prefix_name = "belmezo";
    SharedPreferences open_count;
    SharedPreferences splash_data;
    /**
     * Read before the first-launch write, so it stays null for the whole first session, and
     * rotations during that launch keep using bundled drawables.
     */
    String last_open_th;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; the platform throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);
        imgViewSplash = findViewById(R.id.splash_screen);

        // Both the preference file name and the key name are built from file_n_data_prefix_name,
        // with _open_time and _open_th appended.
        open_count = getSharedPreferences(file_n_data_prefix_name+"_open_time", Context.MODE_PRIVATE);
        last_open_th =  open_count.getString(file_n_data_prefix_name+"_open_th", null);
        splash_data = getSharedPreferences("image_splash", Context.MODE_PRIVATE);

        // Only the presence of the entry matters here; the stored "1" is not read back as a
        // number.
        if (last_open_th == null) {
            SharedPreferences.Editor editor = open_count.edit();
            editor.putString(file_n_data_prefix_name+"_open_th", "1");
            editor.apply();
            // Masking screenLayout isolates the size class. For example, a normal-size screen in
            // landscape gets tsplash, the same drawable large screens use in landscape.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                    imgViewSplash.setImageResource(R.drawable.msplash728227);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    imgViewSplash.setImageResource(R.drawable.tsplash728227);
                }
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_LARGE){
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imgViewSplash.setImageResource(R.drawable.tsplash728227);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imgViewSplash.setImageResource(R.drawable.tvsplash728227);
                }
            }

        }
        else {
            // Keys by device: splash_1 for normal portrait, splash_2 for landscape on normal or
            // large, and splash_3 for large portrait. The mode argument tells LoadSplash which
            // drawable to fall back to.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                     splash_load = splash_data.getString("splash_1", null);
                     LoadSplash(splash_load,0);

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    splash_load = splash_data.getString("splash_2", null);
                    LoadSplash(splash_load,1);
                }
            }
           else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    splash_load = splash_data.getString("splash_2", null);
                    LoadSplash(splash_load,1);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                    splash_load = splash_data.getString("splash_3", null);
                    LoadSplash(splash_load,2);
                }
            }
        }


        // Waits 5000 ms, then opens MainActivity. The finally block means an interrupt also
        // proceeds straight to the main screen, unless the user has left the splash with back.
        Thread runTimer = new Thread() {
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isFinishing()) {
                        intentForMain();
                    }
                }
            }
        };
        runTimer.start();



    }
    /**
     * When img_code is null, mode 0, mode 1 and any other mode select the msplash, tsplash and
     * tvsplash drawables. Otherwise the string is Base64-decoded and Glide loads the bytes into
     * the image view.
     */
    void LoadSplash(String img_code, int mode) {
        if(img_code==null){
            if(mode==0){
                imgViewSplash.setImageResource(R.drawable.msplash728227);
            }
            else if(mode==1){
                imgViewSplash.setImageResource(R.drawable.tsplash728227);
            }
            else{
                imgViewSplash.setImageResource(R.drawable.tvsplash728227);
            }

        }
        else {
            // Base64.decode throws IllegalArgumentException on malformed input, and this method
            // does not catch it.
            img_byte = Base64.decode(img_code, Base64.DEFAULT);
            // Memory and disk caching are both off, so each call decodes the given bytes afresh
            // instead of reusing an earlier result.
            Glide.with(this)
                    .load(img_byte)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgViewSplash);
        }
    }
    private void intentForMain() {
        Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
        startActivity(openMainActivity);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs for configuration changes the system delivers to this activity rather than recreating
     * it. The size class comes from the current resources and the orientation from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            // Same split as in onCreate: bundled drawables while last_open_th is null, stored
            // images with drawable fallback afterwards.
            if(last_open_th ==null){
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                    imgViewSplash.setImageResource(R.drawable.msplash728227);

                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    imgViewSplash.setImageResource(R.drawable.tsplash728227);
                }
            }
            else{
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                   splash_load = splash_data.getString("splash_1", null);
                    LoadSplash(splash_load,0);

                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                   splash_load = splash_data.getString("splash_2", null);
                    LoadSplash(splash_load,1);
                }

            }


        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_LARGE) {

            // On large screens portrait maps to tvsplash and landscape to tsplash, matching the
            // first-launch choice in onCreate.
            if(last_open_th ==null){
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                    imgViewSplash.setImageResource(R.drawable.tvsplash728227);

                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    imgViewSplash.setImageResource(R.drawable.tsplash728227);
                }

            }
            else{
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //tablet
                    splash_load = splash_data.getString("splash_2", null);
                    LoadSplash(splash_load,1);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //protrait
                    splash_load = splash_data.getString("splash_3", null);
                    LoadSplash(splash_load,2);
                }


            }

        }
    }


}
