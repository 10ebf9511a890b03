package com.miriza.iptv;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Adds a channel from the name and url typed in; saving stores it last in the sort order and
 * closes the screen.
 */
public class addChannel extends Activity{

	EditText textName;
	EditText textUrl;
	Button addButton;
	AABDatabaseManager db;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getActionBar exists only from Honeycomb on; older devices keep the default title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle("Add Channel");
		}

		setContentView(R.layout.edit);

		// Opens channels.db, the same file the list reads.
		db = new AABDatabaseManager(this);

		textName = findViewById(R.id.name);
		textUrl = findViewById(R.id.url);

		addButton = findViewById(R.id.add_button);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Names are stored upper-cased, as editChannel stores them.
				db.addRow(textName.getText().toString().toUpperCase(),
						textUrl.getText().toString());
				// Back on the list, the new row shows once the list resumes.
				finish();

			}
		});

	}

}
