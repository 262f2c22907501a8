/*
 * Shows the outcome of a finished game and keeps the player's best scores. onCreate reads the game
 * type, score, mistakes, time and word list from the intent into static fields, then lays out up
 * to three result lines by type (0 practice, 1 words per minute, 3 no mistakes). For types 1 and 3
 * it saves a new best in the "saved_vars" preferences. It also starts a Play Games connection when
 * the preference allows it and a network is up. On success, onConnected submits the static score
 * to the leaderboard for the type; failures go through a sign-in resolution or are retried.
 */
package com.pririlio.typer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * Activity to display game results
 */

public class ResultScreen extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{


    /**
     * Static, so the values outlive this activity instance and are read by onConnected as well as
     * onCreate; they are overwritten only when the intent has extras.
     */
    static int score;
    static int gameType;
    static int mistakes;
    static String time;
    static String[] keyWords;

    private FirebaseAnalytics analytics;
    private GoogleApiClient apiClient;

    public SharedPreferences preferences;
    /**
     * Read from the "allowGooglePLayConnection" preference, default true; when false,
     * connectIfNetworkAvailable never connects, whichever callback calls it.
     */
    private boolean allowGooglePlayConnection;

    //**GOOGLE API CONN START**\\
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("GoogleAPIConn", "Connection suspended");
        // Reconnects only if the preference still allows it and a network is present.
        connectIfNetworkAvailable();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GoogleAPIConn", "Connection successful");

        // Only types 1 and 3 have leaderboards; for any other type the method returns before
        // logging a post.
        if (gameType==1)
        {
            Games.Leaderboards.submitScore(apiClient, getResources().getString(R.string.WPM_LEADERBOARD_ID), score);
        }
        else if (gameType==3)
        {
            Games.Leaderboards.submitScore(apiClient, getResources().getString(R.string.NOMISTAKES_LEADERBOARD_ID), score);
        }
        else
        {
            return;
        }
        Log.d("Leaderboard", "Score posted to leaderboard");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GoogleAPIConn", connectionResult.toString());
        // Without a resolution nothing more is done. With one, such as a sign-in prompt, it is
        // started under request code 1000, which onActivityResult matches.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1000);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, a new connection is attempted.
                connectIfNetworkAvailable();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signed in through the resolution: onConnected then submits the score.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            connectIfNetworkAvailable();
        }
    }

    /**
     * Connects only when the preference allows it and the active network is connected or
     * connecting; otherwise the call does nothing and nothing here schedules a retry.
     */
    public void connectIfNetworkAvailable() {

        if (allowGooglePlayConnection) {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                apiClient.connect();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackground(new ColorDrawable(0xFF0099CB));


        setSupportActionBar(toolbar);

        analytics = FirebaseAnalytics.getInstance(this);

        preferences=getSharedPreferences("saved_vars", Context.MODE_PRIVATE);
        allowGooglePlayConnection= preferences.getBoolean("allowGooglePLayConnection",true);
        Log.d("GoogleApiConn", "Are we allowed: "+allowGooglePlayConnection);
        // Play Games client with this activity as both the connection and the failure listener.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        if (!apiClient.isConnected())
        {
            connectIfNetworkAvailable();
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle scoreParam = getIntent().getExtras();
        if(scoreParam!=null) {
            gameType = scoreParam.getInt("typeofgame");
            score = scoreParam.getInt("score");
            mistakes=scoreParam.getInt("mistakes");
            time = scoreParam.getString("time");
            List<String> tempKeyWords = scoreParam.getStringArrayList("gameKeyWords");
            keyWords = tempKeyWords.toArray(new String[tempKeyWords.size()]);
        }
        Button toGameSelectionPage_button = findViewById(R.id.returntoGameSelectionButton);
        toGameSelectionPage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toGameSelectionPage = new Intent(ResultScreen.this, GameSelection.class);
                startActivity(toGameSelectionPage);
                finish();
            }
        });

        Button toMainMenuPage_button = findViewById(R.id.returntoMainMenuButton);
        toMainMenuPage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toMainMenuPage = new Intent(ResultScreen.this, MainActivity.class);
                startActivity(toMainMenuPage);
                finish();
            }
        });
        TextView resultLine1_view= findViewById(R.id.resultScreenTVLine1);
        TextView resultLine2_view = findViewById(R.id.resultScreenTVLine2);
        TextView resultLine3_view= findViewById(R.id.resultScreenTVLine3);

        // Each branch lays out the lines for one game type; the time line is handled after all of
        // them.
        if (gameType==0) //for practice game
        {
            resultLine1_view.setText("Score: "+score);
            resultLine2_view.setText("Mistakes: "+mistakes);
        }
        if (gameType==1) //for wpm game
        {
            if (mistakes>99){resultLine1_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);}
            resultLine1_view.setText("Mistakes: "+mistakes);
            resultLine2_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            if (score==1){
                resultLine2_view.setText(score+" word per minute");
            }else {
                resultLine2_view.setText(score+" words per minute");
            }
            resultLine3_view.setVisibility(View.GONE);

            // A new best is saved when the score beats the stored one or the stored value is 0.
            // Example: stored 0 and score 0 still shows the toast and writes 0; stored 25 and
            // score 25 writes nothing.
            if (score > preferences.getInt("wordsPerMinuteScore", 0) || preferences.getInt("wordsPerMinuteScore", 0)==0) {
                Toast.makeText(getApplicationContext(), "Congratulations! Your score has been update", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("wordsPerMinuteScore", score);
                editor.apply();
            }

        }

        if (gameType==3) //for perfection game
        {
            resultLine2_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 47);
            if (score==1){
                resultLine2_view.setText(score+" word in a row");
            }else {
                resultLine2_view.setText(score+" words in a row");
            }
            resultLine1_view.setVisibility(View.GONE);
            resultLine3_view.setVisibility(View.GONE);

            if (score > preferences.getInt("noMistakesScore", 0) || preferences.getInt("noMistakesScore", 0)==0) {
                Toast.makeText(getApplicationContext(), "Congratulations! Your score has been update", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putInt("noMistakesScore", score);
                editor2.apply();
            }

        }
        if (time!=null){
            resultLine3_view.setText("Time: "+time);
        } else{
            resultLine3_view.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Ends the connection opened from onCreate or from its retries.
        apiClient.disconnect();
        super.onDestroy();
    }
}
