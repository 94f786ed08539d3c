package example.host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The example host's one plain screen.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example host: shake to report a bug");
        setContentView(text);
    }
}
