package fr.aldetra.android.callerid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Permissions extends AppCompatActivity {

	private Button validButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);

		setupButton();
	}

	private void setupButton() {
		validButton = (Button) findViewById(R.id.PBtnValid);
		validButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndRequest();
			}
		});

	}

	/**
	 * Check values to check which permissions as required and enable them
	 */
	private void checkAndRequest() {
		boolean phoneRequestNeeded = false;
		boolean contactRequestNeeded = false;

		/**
		 * Phone permissions
		 */
		int permissionCheckRS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		if (permissionCheckRS != PackageManager.PERMISSION_GRANTED) {
			phoneRequestNeeded = true;
		}
		permissionCheckRS = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);
		if (permissionCheckRS != PackageManager.PERMISSION_GRANTED) {
			phoneRequestNeeded = true;
		}
		permissionCheckRS = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		if (permissionCheckRS != PackageManager.PERMISSION_GRANTED) {
			phoneRequestNeeded = true;
		}

		/**
		 * Contact permissions
		 */
		permissionCheckRS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		// Only READ_CONTACTS decides whether the contact request is made, but the request asks for
		// both read and write.
		if (permissionCheckRS != PackageManager.PERMISSION_GRANTED) {
			contactRequestNeeded = true;
		}
		// The write permission state is not used to decide the request
		ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

		// Only one request can be pending at a time, so when the phone permissions are missing too
		// the contact permissions go out with them. Every request uses code 0.
		if (contactRequestNeeded && !phoneRequestNeeded) {
			String[] perms = { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS };
			requestPermissionsList(perms, 0);
		}

		// A single missing phone permission re-requests all three phone permissions together.
		if (phoneRequestNeeded) {
			String[] perms = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE };
			if (contactRequestNeeded)
				perms = new String[] { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE };
			requestPermissionsList(perms, 0);
		}

	}

	private void requestPermissionsList(String[] perms, int permReqCode) {
		// The permReqCode argument is not used, so every request goes out with code 0.
		ActivityCompat.requestPermissions(this, perms, 0);
	}

}
