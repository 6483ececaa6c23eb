package mobi.ralvoto.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the maker's guide library, which no registry serves: a plain page showing the
 * app's name that closes when touched.
 */
public class Guide_Activity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText(getApplicationInfo().loadLabel(getPackageManager()));
        page.setOnClickListener(this);
        setContentView(page);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
