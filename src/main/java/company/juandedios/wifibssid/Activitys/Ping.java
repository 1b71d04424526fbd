/*
 * Runs the system ping tool against an IPv4 address typed into four fields and streams its output
 * into a scrolling text view. A click on the ping button destroys any earlier process, joins the
 * fields with dots and starts a worker thread. That thread resolves the host, launches ping
 * through Runtime.exec and reads the output line by line. Each line travels in a Message bundle
 * under the key "state" to a Handler, which appends it on the main thread and scrolls down. The
 * running process is kept in proc, where the stop button and the lifecycle callbacks can destroy
 * it, which ends the worker's read loop.
 */
package company.juandedios.wifibssid.Activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import company.juandedios.wifibssid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Ping extends AppCompatActivity {
    EditText pingUno, pingDos, pingTres, pingCuatro;
    CheckBox pingInfinite;
    Button pingButton;
    Thread pingThread;
    TextView textPing;
    ScrollView scrollView;
    private static final String KEY_REG_TEXT = "texto";
    private int mPage;
    Context context;
    Context contentToast;
    FloatingActionButton fabButtonStop;
    Runtime runtime = Runtime.getRuntime();
    /**
     * Holds the latest ping process and is null until the first one starts. The worker thread
     * writes it, and the main thread reads it to destroy the process.
     */
    Process proc = null;
    View.OnClickListener fabButtonStopPing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(proc!=null)
                proc.destroy();
        }
    };
    @Override
    public void onResume(){
        super.onResume();
        if(proc!=null)
            proc.destroy();
    }

    @Override
    public void onPause(){
        // Destroying the process when the screen loses focus keeps ping from running on in the
        // background.
        super.onPause();
        if(proc!=null)
            proc.destroy();
    }

    @Override
    public void onStop(){
        super.onStop();
        if(proc!=null)
            proc.destroy();
    }
    /**
     * Created during activity construction on the main thread with no Looper given, so it binds to
     * the main looper. That lets handleMessage touch views, which the worker thread must not do.
     * Every message carries its text under "state".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textPing.append(msg.getData().getString("state")+"\n");
            // Scrolling after each appended line keeps the newest reply in view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
    /**
     * Count argument passed to ping. "-c4" stops after four echo requests, while the empty string
     * set by the checkbox leaves ping running until its process is destroyed. The value is read
     * when the command is built, so toggling the box only affects the next ping.
     */
    String infinite = "-c4";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fabButtonStop = findViewById(R.id.fabButton_stop_ping);
        fabButtonStop.setOnClickListener(fabButtonStopPing);
        scrollView = findViewById(R.id.scrollView);
        context = getApplicationContext();
        pingInfinite=findViewById(R.id.ping_infinite);
        pingInfinite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pingInfinite.isChecked())
                    infinite = "";
                else
                    infinite = "-c4";

            }
        });
        textPing = findViewById(R.id.text_ping);
        pingUno = findViewById(R.id.ping_uno);
        pingDos = findViewById(R.id.ping_dos);
        pingTres = findViewById(R.id.ping_tres);
        pingCuatro = findViewById(R.id.ping_cuatro);
        // Each octet field moves focus to the next one once it holds exactly three characters; for
        // example, typing "192" jumps to the second field. A shorter octet such as "1" needs a
        // manual move.
        pingUno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(pingUno.getText().toString().length()==3)
                {
                    pingDos.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        pingDos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(pingDos.getText().toString().length()==3)
                {
                    pingTres.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        pingTres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(pingTres.getText().toString().length()==3)
                {
                    pingCuatro.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        pingCuatro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field has no field after it, so reaching three characters hides the
                // soft keyboard instead.
                if(pingCuatro.getText().toString().length()==3)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pingCuatro.getWindowToken(), 0);
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        pingButton = findViewById(R.id.button2);
        pingButton.setOnClickListener(buttonPing);
        FloatingActionButton fab = findViewById(R.id.fabButton_stop_ping);
        // Destroys the current ping process and confirms with a toast. Before any ping has
        // started, proc is null and the tap does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(proc!=null) {
                    proc.destroy();
                    Toast.makeText(context, context.getString(R.string.stop_ping), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    View.OnClickListener buttonPing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops an earlier ping that may still run, and replaces its output.
            if(proc!=null)
                proc.destroy();
            // Replaces the text of any earlier run, so each ping starts with fresh output.
            textPing.setText("Realizando ping \n");
            String host ="";
            host+=pingUno.getText().toString()+".";
            host+=pingDos.getText().toString()+".";
            host+=pingTres.getText().toString()+".";
            host+=pingCuatro.getText().toString();
            // Copied into a final local so the anonymous Runnable can capture it.
            final String finalHost = host;
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process pingProcess = null;
                    try {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // getByName and getHostName may block on a DNS lookup, so they run on the
                        // worker thread. The resolved name only feeds the "*Site:" line; the
                        // command below is built from the typed text.
                        InetAddress addr = InetAddress.getByName(finalHost);
                        bundle.putString("state", "*Site: "+ addr.getHostName());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        String ping = "/system/bin/ping "+infinite+" "+ finalHost;
                        // Stored in the field so the stop button and the lifecycle callbacks can
                        // destroy it. Each click stops the earlier process and replaces this
                        // reference.
                        proc = pingProcess = runtime.exec(ping);
                        InputStreamReader rd = new InputStreamReader(pingProcess.getInputStream());
                        BufferedReader buffer = new BufferedReader(rd);
                        String line;
                        // The loop ends once ping's output stream closes, for example after the
                        // fourth reply with -c4 or after the process is destroyed.
                        while ((line = buffer.readLine()) != null) {
                            Message message = new Message();
                            Bundle bundleText = new Bundle();
                            bundleText.putString("state", line);
                            message.setData(bundleText);
                            handler.sendMessage(message);
                        }
                        // Closes all three process streams once reading has finished.
                        buffer.close();
                        pingProcess.getOutputStream().close();
                        pingProcess.getErrorStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A lookup or start that fails comes here before any process runs. A
                        // stopped ping only ends its read, and shows nothing more.
                        if (pingProcess == null) {
                            // obtainMessage takes a pooled Message, and getData creates its bundle
                            // on demand, so the error text can go straight into it.
                            Message error = handler.obtainMessage();
                            error.getData().putString("state", context.getString(R.string.ping_error) + " " + e.getMessage());
                            handler.sendMessage(error);
                        }
                    }
                }
            });
            // Each click starts a new thread, and pingThread keeps only the latest one.
            pingThread.start();
        }
    };
}
