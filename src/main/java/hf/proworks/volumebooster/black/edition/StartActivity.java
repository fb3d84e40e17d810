/*
 * Opens SplashActivity and finishes at once, so going back from the splash does not return to this
 * screen.
 */
package hf.proworks.volumebooster.black.edition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
