/*
 * Shows the update screen. Its download button queues the file download/app.apk, under MyApp's
 * server address, with the system DownloadManager. The download then runs in that system service
 * rather than in this activity.
 */
package ir.lanmeren.hematodiagnosis.update;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;

/**
 * Shown when the server offers another version. The button hands the new APK, from the server's
 * download folder, to Android's DownloadManager.
 */
public class UpdateStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Button buttonDownload = findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(MyApp.getServer() + "download/app.apk"));
                request.setTitle(getString(R.string.app_name));
                // The notification stays up after the download ends, so the user can open the
                // finished file from it.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves the file as app.apk in this app's own external Downloads folder.
                request.setDestinationInExternalFilesDir(UpdateStart.this, Environment.DIRECTORY_DOWNLOADS, "app.apk");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // The returned download id is not kept. The transfer carries on even if this
                // screen is closed.
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), R.string.update_downloading, Toast.LENGTH_LONG).show();
            }
        });
    }
}
