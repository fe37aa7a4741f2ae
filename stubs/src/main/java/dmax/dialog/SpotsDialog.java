// Stand-in for dmax SpotsDialog: a plain progress dialog showing the message (the served one hangs Robolectric's looper).
package dmax.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class SpotsDialog extends ProgressDialog {

    public SpotsDialog(Context context, String message, int theme) {
        super(context, theme);
        setMessage(message);
    }
}
