/*
 * Posts alert notifications and shows an alert in its own screen when one is opened.
 * postNotification skips keys that DataManager reports as cached. Otherwise it packs title,
 * message, color and id into an intent for this activity and schedules a blinking LED
 * notification. When shown, the title and border take the alert color, the message can be copied,
 * and "more" opens MainActivity on the alert's city. Each shown intent marks its alert key as
 * seen.
 */
package com.wellenix.weather;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenix.weather.data.DataManager;
import com.wellenix.weather.data.TimeManager;

public final class NotifierActivity extends Activity implements View.OnClickListener {

    private static final String TITLE_EXTRA = "com.wellenix.weather.Notifier.PARAM_TITLE";
    private static final String MESSAGE_EXTRA = "com.wellenix.weather.Notifier.PARAM_MESSAGE";
    private static final String COLOR_EXTRA = "com.wellenix.weather.Notifier.PARAM_COLOR";

    public static final String ID_EXTRA = "com.wellenix.weather.Notifier.PARAM_ID";

    /**
     * 120 minutes is 7,200,000 ms until the Blower receiver replaces the LED notification.
     */
    private static final int BLOWER_DELAY_MINUTES = 120;

    private void copyMessageToClipboard() {
        final CharSequence message = ((TextView) findViewById(R.id.message)).getText();
        if (message != null) {
            final ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setText(message);

            // The offset is 80 dp converted with the vertical dpi; at ydpi 320, 320 × 80 / 160 =
            // 160 px below the center.
            final float dpi = getResources().getDisplayMetrics().ydpi;
            final int yOffset = (int) (dpi * 80.0f / DisplayMetrics.DENSITY_DEFAULT);
            final Toast toast = Toast.makeText(NotifierActivity.this, getString(R.string.msg_copied), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, yOffset);
            toast.show();
        }
    }

    /**
     * The id + message key also supplies the notification id through hashCode, so posting the same
     * id and message again replaces the existing entry instead of adding another.
     */
    public static void postNotification(int color, String id, String title, String message, boolean skipIfSeen) {
        final String alarmKey = id + message;
        // Skips posting when DataManager.hasCache reports this key for the given skipIfSeen flag.
        if (!DataManager.hasCache(alarmKey, skipIfSeen)) {
            final Intent data = new Intent();
            // The type keeps PendingIntents for different alerts distinct despite the shared
            // request code. onNewIntent reads it back as the key to mark seen.
            data.setType(alarmKey);
            data.putExtra(TITLE_EXTRA, title);
            data.putExtra(MESSAGE_EXTRA, message);
            data.putExtra(COLOR_EXTRA, color);
            data.putExtra(NotifierActivity.ID_EXTRA, id);

            final Notification n = new Notification();
            // Auto-cancel removes the entry once it is tapped, and only-alert-once stops an update
            // to it from sounding again.
            n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            n.defaults = Notification.DEFAULT_SOUND;
            n.icon = R.drawable.ic_alarm;
            n.tickerText = message;
            n.when = TimeManager.currentMillis();

            ThisApplication.showNotification(alarmKey.hashCode(), title, data, n);
            ThisApplication.showAlarmNotification(BLOWER_DELAY_MINUTES);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.action_copy:
            copyMessageToClipboard();
            break;
        case R.id.action_more:
            // Falls through to the default branch, so this screen finishes after starting
            // MainActivity on the alert's city.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                    NotifierActivity.ID_EXTRA, getIntent().getStringExtra(NotifierActivity.ID_EXTRA)));
        default:
            finish();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifier);

        findViewById(R.id.action_copy).setOnClickListener(this);
        findViewById(R.id.action_more).setOnClickListener(this);
        findViewById(R.id.action_ok).setOnClickListener(this);

        // The first intent is handled exactly as later intents delivered to the running instance
        // are.
        onNewIntent(getIntent());
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        System.runFinalization();
        System.gc();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        final String body = intent.getStringExtra(MESSAGE_EXTRA);
        // A missing color gives 0, which is fully transparent, so neither the border nor the title
        // text would show.
        final int color = intent.getIntExtra(COLOR_EXTRA, 0);

        // The content view's background must be a GradientDrawable, or the cast on the next line
        // throws.
        final int borderWidth = getResources().getDimensionPixelSize(R.dimen.border_width);
        ((GradientDrawable) findViewById(R.id.content).getBackground()).setStroke(borderWidth, color);

        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(intent.getStringExtra(TITLE_EXTRA));
        title.setTextColor(color);

        ((TextView) findViewById(R.id.message)).setText(body);

        // Marks the id + message key set in postNotification as seen.
        DataManager.markAlarmSeen(intent.getType());
    }

}
