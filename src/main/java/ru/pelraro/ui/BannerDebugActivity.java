/*
 * Activity that shows the "extra_info" string from its intent with every line break doubled. A
 * long press copies the text through ClipboardLongClickListener, and the share button sends it as
 * plain text with ACTION_SEND. Lifecycle times go to AppStartTrace before each super call.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.ClipboardLongClickListener;

@SuppressWarnings("deprecation")
public class BannerDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.BannerDebugActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_debug_activity);
        // The extra must be present: getStringExtra returns null when it is missing, and replace
        // would then throw. Doubling the line breaks turns each one into a blank line, so two
        // lines become two paragraphs.
        final String extraInfo = getIntent().getStringExtra("extra_info").replace("\n", "\n\n");
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(extraInfo);
        textView.setOnLongClickListener(new ClipboardLongClickListener(R.string.advertising, extraInfo));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(extraInfo);
            }
        });
    }

    public static boolean isDebugBuild() {
        return "release".equals("alpha")
                || "release".equals("branchAlpha")
                || "release".equals("debug");
    }

    /**
     * Starts the send intent directly with no chooser, so the system resolves which app handles
     * text/plain.
     */
    private void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.BannerDebugActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.BannerDebugActivity");
        super.onStart();
    }
}
