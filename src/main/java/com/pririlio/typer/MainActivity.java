/*
 * Runs the app's main menu and its Google Play Games sign-in. onCreate restores the connection
 * preference, builds the GoogleApiClient and wires three buttons: play opens GameSelection,
 * leaderboards opens a chooser dialog when connected or otherwise offers to open the about dialog,
 * and about opens a dialog for the words file, sign-in state, the opt-out box and the saved top
 * scores. connectToGooglePlay is the only place connect() is called, and it only acts when
 * allowGooglePlayConnection holds and a network is active. onStart calls it and onStop
 * disconnects. The connection callbacks keep the loggedstatus line in step, and a failure that has
 * a resolution comes back through onActivityResult.
 */
package com.pririlio.typer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Opened on "saved_vars" in onCreate and read again by the about dialog for the top scores.
     * saveGooglePlayPreference and the file picker open their own editors on the same preferences
     * file.
     */
    SharedPreferences prefs;
    /**
     * Whether Google Play connection attempts are allowed. It is restored with a default of true
     * and flipped by the about dialog's checkbox, where checked means not allowed.
     * connectToGooglePlay does nothing while it is false.
     */
    public boolean allowGooglePlayConnection;
    /**
     * Set to true by the sign-out button, and when the player cancels the sign-in resolution. After
     * that, onStart stops reconnecting for the rest of this activity instance.
     */
    boolean signingOut = false;
    /**
     * onStart reconnects only while this and signingOut are both false.
     */
    boolean connectOnStart = false;
    ProgressDialog progressDialog;
    Dialog leaderboardDialog;
    Dialog aboutDialog;
    /**
     * Set by a sign-in press in the about dialog so that dismissing the dialog calls
     * connectToGooglePlay once more. It is cleared after that call.
     */
    boolean reconnectAfterDismiss = false;

    static String wordsFileName = "englishwords.txt";

    //For storing the top scores
    private int noMistakesTopScore;
    /**
     * Both top scores are reloaded from preferences each time the about dialog opens, and are 0
     * when nothing has been saved.
     */
    private int wordsPerMinuteTopScore;

    //Request code for resolving Google Play connection problems
    private static int resolveRequestCode = 1000;

    //Message to display when user not connected
    String notSignedInMessage = "You are not currently signed in with Google (No Leaderboards).";
    String signedInMessage = "You are signed in with Google.";

    /**
     * Built once in onCreate, before onStart or any button can reach it. The rest of the class
     * uses it without null checks.
     */
    private GoogleApiClient googleApiClient;

    //Firebase Analytics Object
    private FirebaseAnalytics firebaseAnalytics;


    @Override
    public void onConnectionSuspended(int i) {
        // Shows the signed-out message, then retries through connectToGooglePlay, which still
        // checks the preference and the network.
        Log.d("GoogleAPIConn", "Connection suspended");
        TextView loggedStatus = (TextView) findViewById(R.id.loggedstatus);
        loggedStatus.setText(notSignedInMessage);
        loggedStatus.setGravity(Gravity.CENTER_HORIZONTAL);

        //try to reconnect
        Log.d("GoogleAPIConn", "onConnectionSuspended(): attempting to connect");
        connectToGooglePlay();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GoogleAPIConn", "Connection successful");
        TextView loggedStatus = (TextView) findViewById(R.id.loggedstatus);
        // Only the text changes here. The centred gravity set by the signed-out paths is left as
        // it is.
        loggedStatus.setText(signedInMessage);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GoogleAPIConn", connectionResult.toString());
        TextView loggedStatus = (TextView) findViewById(R.id.loggedstatus);
        loggedStatus.setText(notSignedInMessage);
        loggedStatus.setGravity(Gravity.CENTER_HORIZONTAL);

        // When connectionResult.hasResolution() is false, the failure is only logged and shown in the status
        // line.
        if(connectionResult.hasResolution()) {
            try {
                // Launches the resolution UI. Its outcome returns to onActivityResult under
                // resolveRequestCode (1000), which keeps it apart from the leaderboard screens
                // started with request code 0.
                connectionResult.startResolutionForResult(MainActivity.this, resolveRequestCode);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, a plain reconnect is tried instead.
                connectToGooglePlay();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in resolution is handled here. Results from the leaderboard screens arrive
        // with request code 0 and are ignored.
        if (requestCode == resolveRequestCode) {
            if (resultCode == RESULT_OK) {
                // With the problem resolved, connecting again goes through the usual preference
                // and network checks.
                connectToGooglePlay();
            } else {
                // The player turned the sign-in down, so onStart stops asking again.
                signingOut = true;
            }
        }
    }

    public void saveGooglePlayPreference() {
        //save google play connection preference
        SharedPreferences.Editor editor = getSharedPreferences("saved_vars", Context.MODE_PRIVATE).edit();
        // The key must match the one read in onCreate exactly, or the saved choice will not be
        // restored on the next launch.
        editor.putBoolean("allowGooglePLayConnection", allowGooglePlayConnection);
        // apply() writes in the background, so this returns before the value reaches storage.
        editor.apply();
    }

    public void connectToGooglePlay() {
        //Connect or attempt to reconnect to Google Play Games Service
        if(allowGooglePlayConnection) {
            //attempting to connect
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network there is no connect attempt at all. The status line keeps its
            // signed-out text, and nothing retries until the next call.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (isConnected) {
                googleApiClient.connect();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        //Restore saved variables
        prefs = getSharedPreferences("saved_vars", Context.MODE_PRIVATE);
        // The default of true means a fresh install tries to connect on its first onStart.
        allowGooglePlayConnection = prefs.getBoolean("allowGooglePLayConnection",true);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackground(new ColorDrawable(0xff0099cb));
        setSupportActionBar(toolbar);

        //Firebase analytics init
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Registering this activity as both listeners routes every connection outcome to the three
        // callbacks above. Nothing connects here; the first attempt comes from onStart.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        //set status message. Init
        TextView loggedStatus = (TextView) findViewById(R.id.loggedstatus);
        // Connecting is first requested in onStart, so the line usually starts with the signed-out
        // text and the callbacks change it later.
        if(googleApiClient.isConnected()) {
            loggedStatus.setText(signedInMessage);
        } else {
            loggedStatus.setText(notSignedInMessage);
            loggedStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        //Initialize all three menu buttons
        Button playbutton, leaderboardbutton, aboutbutton;

        playbutton = (Button) findViewById(R.id.playbutton);
        leaderboardbutton = (Button) findViewById(R.id.leaderboardbutton);
        aboutbutton = (Button) findViewById(R.id.aboutbutton);

        //Button Click Listeners

        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start new activity for game selection
                Intent gameintent = new Intent(MainActivity.this, GameSelection.class);
                startActivity(gameintent);

            }
        });

        leaderboardbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the preference and a live connection are required, because the leaderboard
                // intents are built from the connected client.
                if(allowGooglePlayConnection && googleApiClient.isConnected()) {

                    leaderboardDialog = new Dialog(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                    leaderboardDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    leaderboardDialog.setContentView(R.layout.choose_leaderboard);
                    leaderboardDialog.show();

                    Button wpmLbButton = (Button) leaderboardDialog.findViewById(R.id.wordsPerMinuteLBButton);
                    Button nmLbButton = (Button) leaderboardDialog.findViewById(R.id.noMistakesLBButton);

                    wpmLbButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The leaderboard id comes from string resources. Request code 0 keeps
                            // the result out of the sign-in handling in onActivityResult.
                            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient,
                                    getResources().getString(R.string.WPM_LEADERBOARD_ID)), 0);
                        }
                    });

                    nmLbButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient,
                                    getResources().getString(R.string.NOMISTAKES_LEADERBOARD_ID)), 0);
                        }
                    });

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Google Play Games Connection Required...")
                            .setMessage("We are not connected to Google Play Games, should we do that now? (Required for Leaderboards)")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the about dialog, which holds the sign-in button,
                                    // rather than connecting directly.
                                    aboutbutton.callOnClick();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            })
                            .show();
                }
            }
        });

        aboutbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create aboutdialog
                aboutDialog = new Dialog(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                // A sign-in requested from this dialog is retried only once the dialog has been
                // dismissed.
                aboutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(reconnectAfterDismiss) {
                            //reconnect
                            connectToGooglePlay();
                            // Cleared so that later dismissals without a new sign-in press do not
                            // reconnect.
                            reconnectAfterDismiss = false;
                        }
                    }
                });

                aboutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                aboutDialog.setContentView(R.layout.about_screen);
                aboutDialog.show();

                //Initialize view objects for direct interaction

                final CheckBox useGooglePlayConnection = (CheckBox) aboutDialog.findViewById(R.id.useLeaderboardCheckBox);

                Button reDownloadWords = (Button) aboutDialog.findViewById(R.id.reDownloadWordsButton);
                Button reChooseWords = (Button) aboutDialog.findViewById(R.id.reChooseWordsLocal);

                reDownloadWords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new WordsDownloadTask is started for this activity on every press.
                        new WordsDownloadTask(MainActivity.this).execute();
                    }
                });

                reChooseWords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //warn about the expected file format before choosing a file
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("Caution");
                        alertDialog.setMessage("Every word in the file has to be on its own line!");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "I understand", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] extensions = {"txt"};
                                DialogProperties properties = new DialogProperties();
                                properties.selection_mode = 0;
                                properties.selection_type = 0;
                                // The picker's root, error directory and starting offset all point
                                // at /mnt, and only the txt extension is offered.
                                properties.root = new File("/mnt");
                                properties.error_dir = new File("/mnt");
                                properties.offset = new File("/mnt");
                                properties.extensions = extensions;

                                FilePickerDialog filePickerDialog = new FilePickerDialog(MainActivity.this,properties);
                                filePickerDialog.setTitle("Select a File");
                                filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
                                    @Override
                                    public void onSelectedFilePaths(String[] files) {
                                        Log.d("file manager", " " + files);
                                        SharedPreferences.Editor editor = getSharedPreferences("saved_vars", Context.MODE_PRIVATE).edit();
                                        // Only the first selected path is stored, under
                                        // "wordsFileLocation" in the same "saved_vars"
                                        // preferences.
                                        editor.putString("wordsFileLocation", files[0]);
                                        editor.apply();
                                    }
                                });
                                // Back presses and outside touches do not dismiss the picker.
                                filePickerDialog.setCancelable(false);
                                filePickerDialog.show();
                            }
                        });

                        alertDialog.show();

                    }
                });



                // The label reflects isConnected() when the dialog opens. After that each press flips it by
                // hand, not the connection callbacks.
                final Button authpress = (Button) aboutDialog.findViewById(R.id.signonoffButton);
                if(googleApiClient.isConnected()) {
                    authpress.setText("Sign Out of Google Play Games");
                } else {
                    authpress.setText("Sign In to Google Play Games");
                }

                authpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(googleApiClient.isConnected()) {
                            //User is signed in, signout
                            signingOut = true;
                            if (googleApiClient != null && googleApiClient.isConnected()) {
                                // Games.signOut runs while the client is still connected, and the
                                // client is disconnected afterwards. The status line and the
                                // button label are then set here directly.
                                Games.signOut(googleApiClient);
                                googleApiClient.disconnect();
                            }
                            loggedStatus.setText(notSignedInMessage);
                            loggedStatus.setGravity(Gravity.CENTER_HORIZONTAL);
                            authpress.setText("Sign In to Google Play Games");

                            Log.d("GoogleAPIConn","Signin out of Google Play Games");

                        } else if(!googleApiClient.isConnected()) {

                            //User is signed out, sign in
                            if(useGooglePlayConnection.isChecked()) {
                                //test google play connection again
                                allowGooglePlayConnection = true;
                                // setChecked(false) fires the change listener below, which also
                                // sets allowGooglePlayConnection to true and saves it. The
                                // assignment above and the save below repeat that work.
                                useGooglePlayConnection.setChecked(false);

                                //save connection preference
                                saveGooglePlayPreference();
                            }
                            // The attempt starts now, and reconnectAfterDismiss makes closing the
                            // dialog try once more. The label switches to sign-out at once, before
                            // any callback reports the result.
                            connectToGooglePlay();
                            reconnectAfterDismiss = true;

                            authpress.setText("Sign Out of Google Play Games");

                            Log.d("GoogleAPIConn","Signing user back in again");
                        }

                    }
                });

                // The initial state is set before the listener is attached, so opening the dialog
                // does not disconnect the client or save anything.
                useGooglePlayConnection.setChecked(!allowGooglePlayConnection);
                useGooglePlayConnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                        //connection won't be allowed if user checks the box
                        if (checked) {
                            allowGooglePlayConnection = false;
                            // Any exception from Games.signOut is swallowed so that disconnect() and the UI
                            // updates below still run.
                            try {
                                Games.signOut(googleApiClient);
                            } catch(Exception e) {
                                //Games can't be signed out right now;
                            }
                            googleApiClient.disconnect();

                            authpress.setText("Sign In to Google Play Games");
                            loggedStatus.setText(notSignedInMessage);
                            loggedStatus.setGravity(Gravity.CENTER_HORIZONTAL);
                        } else if (!checked) {
                            allowGooglePlayConnection = true;
                        }
                        // Saves the preference on every change, whichever way the box was set.
                        saveGooglePlayPreference();

                    }
                });

                TextView topScoreText1, topScoreText2;

                // Read fresh on every open, so scores saved by games since the last open are
                // shown. A missing key shows 0.
                noMistakesTopScore = prefs.getInt("noMistakesScore", 0);
                wordsPerMinuteTopScore = prefs.getInt("wordsPerMinuteScore", 0);

                topScoreText1 = (TextView) aboutDialog.findViewById(R.id.noMistakesScoreTV);
                topScoreText2 = (TextView) aboutDialog.findViewById(R.id.wordsPerMinuteScoreTV);

                topScoreText1.setText("No Mistakes top score: " + noMistakesTopScore);
                topScoreText2.setText("Words Per Minute top score: " + wordsPerMinuteTopScore);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Each dialog that was created is dismissed so that none is left attached to the destroyed
        // activity's window.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if(leaderboardDialog != null) {
            leaderboardDialog.dismiss();
        }
        if(aboutDialog != null) {
            aboutDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connectToGooglePlay still applies the preference and network checks after this test.
        if(!connectOnStart && !signingOut) {
            connectToGooglePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // disconnect() is only called when isConnected() holds.
        if(googleApiClient.isConnected()) {
            // Pairs with onStart: the connection is dropped while the activity is stopped and
            // requested again on the next start.
            googleApiClient.disconnect();
        }
    }
}
