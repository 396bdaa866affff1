/*
 * Shows a debug popup whose content comes from a supplied provider: create builds and shows it,
 * and onCreate, run by that first show, inflates the layout, fills the version label once and
 * wires the three buttons. Extra info is fetched from the provider only when its button is
 * pressed, the log button hands off to the provider's open method, and the quit button dismisses
 * the dialog.
 */
package ai.nreal.virtualcontroller.debug;

import ai.nreal.virtualcontroller.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DebugDialog extends AlertDialog {
    private final String TAG = DebugDialog.class.getSimpleName();

    private TextView mVersionText;
    private TextView mExtraInfoText;

    private IDebugInfoProvider debugInfoProvider;

    public DebugDialog(Context context, IDebugInfoProvider provider) {
        super(context);
        debugInfoProvider = provider;
    }

    /**
     * Returns a dialog that is already showing, so callers need not call show themselves.
     */
    public static Dialog create(Context context, IDebugInfoProvider provider) {
        Dialog dialog = new DebugDialog(context, provider);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_dialog_view);

        mVersionText = findViewById(R.id.versionLable);
        mExtraInfoText = findViewById(R.id.extraInfoText);

        mVersionText.setText(debugInfoProvider.getVersion());


        View getInfo = findViewById(R.id.getInfoButton);
        getInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read afresh on each press, so repeated presses show current info.
                mExtraInfoText.setText(debugInfoProvider.getExtraInfo());
            }
        });
        View openLog = findViewById(R.id.openLogButton);
        openLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugInfoProvider.open();
            }
        });
        View quit = findViewById(R.id.quit);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
