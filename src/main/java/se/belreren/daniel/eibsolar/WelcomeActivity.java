/*
 * Entry screen with login and register buttons, each starting its own activity. If a non-empty
 * username is stored, it goes straight to MainActivity and clears the task, so the welcome screen
 * is skipped. The buttons are wired before that check.
 */
package se.belreren.daniel.eibsolar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opening activity
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The welcome layout is shown without an action bar.
        getSupportActionBar().hide();

        Button buttonLogin=(Button)findViewById(R.id.buttonLogin);
        Button buttonReg=(Button)findViewById(R.id.buttonReg);
        TextView tvWelcome=(TextView)findViewById(R.id.tvWelcome);

        tvWelcome.setTypeface(HelperClass.getTypefaceSecondary(getAssets()));
        buttonLogin.setTypeface(HelperClass.getTypefaceSecondary(getAssets()));
        buttonReg.setTypeface(HelperClass.getTypefaceSecondary(getAssets()));

        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WelcomeActivity.this,LoginActivity.class);
                WelcomeActivity.this.startActivity(intent);
            }
        });
        buttonReg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WelcomeActivity.this,RegisterActivity.class);
                WelcomeActivity.this.startActivity(intent);
            }
        });
        // go to main activity if username is already set
        SharedPreferences pref=getSharedPreferences("se.belreren.daniel.eibsolar", MODE_PRIVATE);
        // "" is the default when the key is missing, and it is also what logout writes, so both
        // mean not logged in.
        String username=pref.getString("username","");
        if(username!=null && !username.equals("")){
            Intent i=new Intent(this,MainActivity.class);
            // Clearing the task removes this screen, so Back from MainActivity does not come back
            // here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }

    }
}
