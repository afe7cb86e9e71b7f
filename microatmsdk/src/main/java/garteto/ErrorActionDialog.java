/*
 * Shows a titleless dialog with a single message and an OK button. OK always dismisses it; when
 * hasAction is set, it then either finishes the host activity or, with finish false, passes the
 * message to the login screen's finishWithError.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.MicroAtmLoginScreen;
import com.eldevex.microatmsdk.R;

public final class ErrorActionDialog extends Dialog{

	private Button okButton;
	private TextView messageView;
	private String message;
	private boolean hasAction, finishActivity;
	Activity activity;

	/**
	 * The finish flag is consulted only when hasAction is true; with hasAction false, OK just
	 * dismisses.
	 */
	public ErrorActionDialog(Activity activity, String message, boolean hasAction, boolean finish){
		super(activity, R.style.CustomAlertDialog);
		this.activity = activity;
		this.message = message;
		this.hasAction = hasAction;
		this.finishActivity = finish;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eldevex_custom_dialog);
		messageView = findViewById(R.id.tv_message_eldevex);
		messageView.setText(message);
		okButton = findViewById(R.id.btn_ok_eldevex);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				if(hasAction){
					if(finishActivity){
						activity.finish();
					}
					else{
						// When hasAction is true and finish is false, the activity passed to the
						// constructor must be a MicroAtmLoginScreen, or this cast throws
						// ClassCastException. The null check only guards a null activity.
						MicroAtmLoginScreen act = (MicroAtmLoginScreen)activity;
						if(act!=null){
							act.finishWithError(message);
						}
					}

				}
			}
		});
	}
}
