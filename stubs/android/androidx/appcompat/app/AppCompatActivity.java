// Stand-in for AppCompat's AppCompatActivity: its resources cannot be linked by Debian's aapt, so the screen runs on the plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
