/*
 * Builds a static help screen in code from the UiConfig carried in the launching Intent; unlike
 * Zendesk's activity, it needs no Zendesk initialisation or account and fetches nothing over the
 * network.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendesk.support.UiConfig;

/**
 * Stand-in for Zendesk Support's HelpCenterActivity (declared in the app's manifest): a plain help
 * screen built in code, with a "Contact us" button when the UiConfig asks for it. The button opens
 * a message box; a sent message is written to the log (tag "HelpCenter") instead of to a support
 * desk.
 */
public class HelpCenterActivity extends Activity {

    private static final String TAG = "HelpCenter";
    private static final String EXTRA_UI_CONFIG = "zendesk.support.guide.UI_CONFIG";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsButtonVisible = visible;
            return this;
        }

        public UiConfig config() {
            return new UiConfig(contactUsButtonVisible);
        }

        /**
         * An Intent that opens the help centre as the given config says.
         */
        public Intent intent(Context context, UiConfig config) {
            return new Intent(context, HelpCenterActivity.class).putExtra(EXTRA_UI_CONFIG, config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiConfig config = (UiConfig) getIntent().getSerializableExtra(EXTRA_UI_CONFIG);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Help Center");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        layout.addView(title);

        TextView body = new TextView(this);
        // This text never changes, whereas Zendesk's help centre loads and lists the articles of
        // the account's Help Center.
        body.setText("No help articles are available yet.");
        body.setPadding(0, padding, 0, padding);
        layout.addView(body);

        if (config == null || config.isContactUsButtonVisible()) {
            Button contactUs = new Button(this);
            contactUs.setText("Contact us");
            contactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactForm();
                }
            });
            layout.addView(contactUs);
        }
        setContentView(layout);
    }

    private void showContactForm() {
        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        new AlertDialog.Builder(this)
                .setTitle("Contact us")
                .setView(message)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "contact request: " + message.getText());
                        Toast.makeText(HelpCenterActivity.this, "Message sent", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
