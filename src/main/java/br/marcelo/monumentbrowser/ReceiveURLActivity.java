package br.marcelo.monumentbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Target of home-screen shortcuts (ACTION_VIEW + page URL): hands the URL to MainActivity as the
 * extra "url" and closes.
 */
public final class ReceiveURLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        Uri data = getIntent().getData();
        if (data != null) {
            intent.putExtra("url", data.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
