/*
 * Shows a menu screen with three buttons. Only the CD button leads anywhere: it opens
 * ByCD_TabActivity. The other two buttons show a "Not yet!" toast.
 */
package ir.lanmeren.hematodiagnosis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ir.lanmeren.hematodiagnosis.ui.bycd.ByCD_TabActivity;

public class Selectby_Activity extends AppCompatActivity {
    Button buttonSelectbyDx;
    Button buttonSelectbyCD;
    Button buttonSelectbySc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectby);
        // getSupportActionBar returns null when the theme supplies no action bar, and the next
        // line would then throw. This screen therefore needs a theme that has one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayShowHomeEnabled(true);

        // These ids must exist in activity_selectby, or findViewById returns null and setting the
        // listeners below throws.
        buttonSelectbyDx = findViewById(R.id.buttonSelectbyDx);
        buttonSelectbyCD = findViewById(R.id.buttonSelectbyCD);
        buttonSelectbySc = findViewById(R.id.buttonSelectbySc);
        buttonSelectbyDx.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getApplicationContext(), "Not yet!", Toast.LENGTH_LONG).show();
            }
        });
        buttonSelectbyCD.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This activity is not finished, so Back from the tab screen returns to this menu.
                Intent intent = new Intent(Selectby_Activity.this, ByCD_TabActivity.class);
                startActivity(intent);
            }
        });
        buttonSelectbySc.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Not yet!", Toast.LENGTH_LONG).show();
            }
        });

    }

}
