/*
 * Screen shown to a locked account, offering two ways out: contacting an administrator through
 * WhatsApp, or wiping the app's local data. The contact path builds a prefilled chat link and
 * opens it only if an installed app can handle it; otherwise it warns with a toast. The exit path
 * walks the app data directory and deletes entries recursively. After each child deleted inside a
 * directory, it also clears the "online_data" login store, resets Prevalent.onlineUsers and
 * finishes the activity.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.evendeur.prevalent.Prevalent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LockActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity);

        progressBar = findViewById(R.id.progress_bar);
        textView = findViewById(R.id.textView);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
        textView.setTypeface(typeface);

        // Tints the spinner white by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.cv_contact).setOnClickListener(view -> {
            contactAdmin();
        });

        findViewById(R.id.cv_exit).setOnClickListener(view -> {
            clearCache();
        });
    }

    public void contactAdmin() {

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        try {

            // The prefilled message is URL-encoded so its spaces and accents survive in the query
            // string.
            String url = "https://api.whatsapp.com/send?phone=10000000000&text=" + URLEncoder.encode("Veuillez renseigner votre message", "UTF-8");
            // Pinning the package keeps the link out of the browser; resolveActivity then returns
            // null when that app is absent, which leads to the toast.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because the start goes through the application context rather
            // than the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                getApplicationContext().startActivity(intent);
                finish();
            } else {
                Toast.makeText(LockActivity.this, "Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone", Toast.LENGTH_LONG).show();
            }
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(LockActivity.this, "Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone", Toast.LENGTH_LONG).show();
        }
    }

    // Deletes everything in the app data directory except the native libraries
    public void clearCache() {

        File appCache = getCacheDir();

        // The parent of the cache directory is the app's data directory, so the loop reaches the
        // databases, preferences and files folders as well as the cache.
        File dir = new File(appCache.getParent());
        if (dir.exists()) {
            String[] children = dir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(dir, s));
                }
            }
        }
    }

    /**
     * Deletes depth-first, removing the children before their directory. The first child that
     * fails to delete stops the walk and returns false, leaving the remaining entries in place. A
     * plain file skips the loop and is deleted directly.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {

                    return false;
                }

                try {

                    // Runs after each child deleted inside a directory: it empties the saved login
                    // and drops the in-memory user.
                    SharedPreferences prefs = getSharedPreferences("online_data", MODE_PRIVATE);
                    prefs.edit().clear().apply();

                    Prevalent.onlineUsers = null;
                }catch (Exception e){}

                // finish only marks the activity to close; the deletion walk still runs to the
                // end.
                finish();
            }
        }
        return dir.delete();
    }
}
