/*
 * Pings an IPv4 address that the user types as four octets, and shows the ping output line by
 * line. The Ping button joins the four fields into one host string. A worker thread then resolves
 * the host, starts the system ping command, and reads its standard output. The worker posts each
 * line to a Handler, which appends it to the text view and scrolls it down. The process is kept in
 * a field, so the stop button and the pause, resume and stop lifecycle methods can destroy it.
 */
package company.juandedios.wifibssid.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import company.juandedios.wifibssid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Fragment_Network_Ping extends Fragment {
    private static final String KEY_REG_TEXT = "texto";
    private int mPage;
    Context context;
    Context contentToast;
    private RecyclerView recView;
    NestedScrollView scrollView;

    EditText pingUno, pingDos,pingTres,pingCuatro;
    TextView textPing;
    Button pingButton;
    CheckBox pingInfinite;

    Runtime runtime = Runtime.getRuntime();
    /**
     * Holds the latest ping process, written by the worker thread and read on the UI thread. It is
     * never reset to null, so after the first run it points to the last process started.
     */
    Process proc = null;
    Thread pingThread;

    FloatingActionButton fabButtonStop;

    // Ping count option; empty when the ping runs until stopped
    String infinite = "-c4";

    /**
     * Returns a new instance of this fragment.
     */
    public static Fragment_Network_Ping newInstance() {
        return new Fragment_Network_Ping();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced by the application context in onCreateView. That context is used for the toast,
        // the string lookups and the keyboard service.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_network_ping, container, false);

            context = getActivity().getApplicationContext();

            scrollView = rootView.findViewById(R.id.nested_scrollView_ping);
            // Stretches the scroll view's child to the viewport height, so a short output still
            // fills the screen.
            scrollView.setFillViewport(true);

            // The stop button is looked up in the host activity's view tree, not in this
            // fragment's layout. Each time the view is created, its click listener is set again to
            // this fragment's listener.
            fabButtonStop = getActivity().findViewById(R.id.fabButton_stop);
            fabButtonStop.setOnClickListener(fabButtonStopPing);

            pingInfinite = rootView.findViewById(R.id.ping_infinite);
            pingInfinite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The option is read when the command string is built, so a change applies
                    // only to the next ping.
                    if (pingInfinite.isChecked()){
                        infinite = "";
                    }else {
                        infinite = "-c4";
                    }
                }
            });

            textPing = rootView.findViewById(R.id.text_ping);

            pingUno = rootView.findViewById(R.id.ping_uno);
            pingDos = rootView.findViewById(R.id.ping_dos);
            pingTres = rootView.findViewById(R.id.ping_tres);
            pingCuatro = rootView.findViewById(R.id.ping_cuatro);

            // Move focus to the next octet field once three digits are typed
            pingUno.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Focus moves only when the length becomes exactly three; shorter octets need
                    // a manual tap to reach the next field.
                    if (pingUno.getText().toString().length() == 3) {
                        pingDos.requestFocus();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            pingDos.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (pingDos.getText().toString().length() == 3) {
                        pingTres.requestFocus();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            pingTres.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (pingTres.getText().toString().length() == 3) {
                        pingCuatro.requestFocus();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            pingCuatro.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (pingCuatro.getText().toString().length() == 3) {
                        // On the last octet, the keyboard is hidden instead of moving focus.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pingCuatro.getWindowToken(), 0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            pingButton = rootView.findViewById(R.id.button2);
            pingButton.setOnClickListener(buttonPing);

        return rootView;
    }

    View.OnClickListener buttonPing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stops an earlier ping that may still run, and replaces its output.
            if (proc != null){
                proc.destroy();
            }
            // Clears the output of any earlier run before the new lines arrive.
            textPing.setText("Realizando ping \n");
            String host = "";
            host = host + pingUno.getText().toString() + ".";
            host = host + pingDos.getText().toString() + ".";
            host = host + pingTres.getText().toString() + ".";
            host = host + pingCuatro.getText().toString();
            // A final copy is needed so the anonymous Runnable can capture the host.
            final String finalHost = host;

            pingThread = new Thread(new Runnable() {
                public void run() {
                    Process pingProcess = null;
                    try {
                        Message message = new Message();
                        Bundle datos = new Bundle();
                        // Name resolution and getHostName can do network lookups, which is one
                        // reason this runs on the worker thread. A failed lookup throws
                        // UnknownHostException, an IOException, before any process exists.
                        InetAddress address = InetAddress.getByName(finalHost);
                        datos.putString("state","*Site: " + address.getHostName());
                        message.setData(datos);
                        handler.sendMessage(message);
                        String ping = "/system/bin/ping " + infinite +" " + finalHost;

                        // Both the local variable and the shared field get the process. The catch
                        // block tests the local variable, so a later run started from the UI
                        // cannot change what this thread sees.
                        proc = pingProcess = runtime.exec(ping);
                        InputStreamReader isReader = new InputStreamReader(pingProcess.getInputStream());
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String readline;
                        // Forward each output line of ping to the UI handler
                        while ((readline = bufReader.readLine()) != null) {
                            Message salida = new Message();
                            Bundle stext = new Bundle();
                            stext.putString("state", readline);
                            salida.setData(stext);
                            handler.sendMessage(salida);
                        }
                        // The loop ends when ping exits on its own after four replies, or when
                        // another caller destroys the process.
                        bufReader.close();
                        pingProcess.getOutputStream().close();
                        pingProcess.getErrorStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A lookup or start that fails comes here before any process runs. A
                        // stopped ping only ends its read, and shows nothing more.
                        if (pingProcess == null) {
                            // obtainMessage gives a message from the pool, and getData creates an
                            // empty Bundle on it when it has none.
                            Message error = handler.obtainMessage();
                            error.getData().putString("state", context.getString(R.string.ping_error) + " " + e.getMessage());
                            handler.sendMessage(error);
                        }
                    }
                }
            });
            pingThread.start();
        }
    };

    View.OnClickListener fabButtonStopPing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A toast is shown whenever a process was ever started, even if that ping has already
            // ended.
            if (proc != null){
                proc.destroy();
                Toast.makeText(context,context.getString(R.string.stop_ping),Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Any running ping is destroyed when the fragment resumes, so the output never continues
        // across a pause and resume.
        if (proc != null){
            proc.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (proc != null){
            proc.destroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (proc != null){
            proc.destroy();
        }
    }

    /**
     * A Handler made with no arguments is bound to the Looper of the thread that constructs the
     * fragment. handleMessage then updates the views on that thread, not on the worker thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle stext = msg.getData();
            String salida = stext.getString("state");
            // Each message is one line.
            textPing.append(salida + "\n");
            // Scrolls to the bottom after each line, so the newest output stays in view.
            scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        }
    };

}
