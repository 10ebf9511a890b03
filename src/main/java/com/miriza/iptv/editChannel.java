/*
 * Shows a form filled from the intent extras "rowId", "rowName" and "rowUrl". When the button is
 * tapped, it writes the edited name and URL back to that row through the database manager and
 * closes the screen.
 */
package com.miriza.iptv;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class editChannel extends Activity{
	
	EditText textName;
    EditText textUrl;
	Button addButton;
	AABDatabaseManager db;
	String rowId;

	@Override
	public void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);
		
		// getActionBar exists only from Honeycomb (API 11) on, so older devices keep the default
		// title and icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle("Edit Channel");
			getActionBar().setIcon(R.drawable.edit);
		}

		setContentView(R.layout.edit);
		
		db = new AABDatabaseManager(this);

		textName = findViewById(R.id.name);
		textUrl = findViewById(R.id.url);

		addButton = findViewById(R.id.add_button);

		// The launching screen must supply all three keys; rowId has to be a decimal string
		// because updateRow parses it as a long.
		Bundle extras = getIntent().getExtras();

	    rowId = extras.getString("rowId");
		String rowName = extras.getString("rowName");
		String rowUrl = extras.getString("rowUrl");
		
		textName.setText(rowName);
		textUrl.setText(rowUrl);
		
		addButtonListeners();
		
	}

	private void addButtonListeners() {

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateRow();
				
			}
		});

	}

	/**
	 * The name is upper-cased before storing, so "bbc one" is saved as "BBC ONE". finish runs only
	 * if parsing and the update both complete. If rowId is not numeric, for example, the error is
	 * logged and the screen stays open.
	 */
	private void updateRow() {
		try {
			db.updateRow(Long.parseLong(rowId), 
					textName.getText().toString().toUpperCase(), 
					textUrl.getText().toString());
			finish();

		} 
		catch (Exception e) {
			Log.e("Update Error", e.toString());
			e.printStackTrace();
		}
		
	}
	
}
