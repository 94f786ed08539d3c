package example.host;

import android.app.Application;

import com.norvavo.android.Applause;

/**
 * The example host's part: it starts the SDK once, with its tester's email, in QA mode.
 */
public class HostApplication extends Application {

    public static final String TESTER = "tess@qa.example";

    @Override
    public void onCreate() {
        super.onCreate();
        Applause.start(this, TESTER, Applause.Mode.QA);
    }
}
