// Stand-in for zendesk.support.guide.HelpCenterActivity (Zendesk Support SDK, not served here): a
// small screen of its own that shows a title and the help-article labels it was opened with.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpCenterActivity extends Activity {

    static final String EXTRA_LABELS = "labelNames";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Help Center");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        root.addView(title);
        // The labels appear as plain text lines here, whereas the Zendesk SDK's Help Center screen
        // fetches and lists Help Center articles filtered by these label names.
        String[] labels = getIntent().getStringArrayExtra(EXTRA_LABELS);
        if (labels != null)
            for (String label : labels) {
                TextView tv = new TextView(this);
                tv.setText(label);
                tv.setPadding(0, pad, 0, 0);
                root.addView(tv);
            }
        setContentView(root);
    }

    public static class Builder {
        private String[] labelNames = new String[0];

        public Builder withLabelNames(String... labelNames) {
            this.labelNames = labelNames;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class).putExtra(EXTRA_LABELS, labelNames));
        }
    }
}
