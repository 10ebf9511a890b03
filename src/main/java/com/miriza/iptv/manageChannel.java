/*
 * Lists the stored channels as table rows rebuilt from the database manager's rows, each with a
 * drag handle, a delete icon, the name and the URL. Tapping a row opens the edit screen with that
 * row's id, name and URL. The delete icon asks for confirmation before deleting. Dragging a handle
 * onto another row passes both rows' ids to updateSortId. Instead of patching views, the code
 * rebuilds the whole table after every change and on resume, so it reflects what is stored. The
 * options menu opens the add screen.
 */
package com.miriza.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class manageChannel extends Activity{

	/**
	 * Child 0 is the header row, which survives every rebuild; rows from index 1 onward are
	 * generated by updateTable.
	 */
	TableLayout dataTable;
	AABDatabaseManager db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle("Manage My Channels");
			getActionBar().setIcon(R.drawable.ic_list);
		}

		setContentView(R.layout.manage);

		db = new AABDatabaseManager(this);
		
		dataTable = findViewById(R.id.data_table);
		
		updateTable();
		
		Toast.makeText(getBaseContext(),
                "Tap the channel to EDIT & Drag Drop the arrow icon to SORT"
                , Toast.LENGTH_LONG).show();
		
	}
	
	@Override
    public void onResume() {

		super.onResume();
		
		// Rebuilding here makes changes made in the edit and add screens appear on return.
		updateTable();
		
	}

	// Update the main table with list of items
		private void updateTable() {
			
			// remove all rows (views) except the header
			while (dataTable.getChildCount() > 1) {
				// Removing index 1 repeatedly shifts the next row into its place; with a header
				// and 5 rows this runs 5 times and leaves only the header.
				dataTable.removeViewAt(1);
			}

			// Each inner list is read positionally: index 0 is the id, 1 the name, 2 the URL.
			ArrayList<ArrayList<Object>> data = db.getAllRowsAsArrays();

			for (int position = 0; position < data.size(); position++) {

				TableRow tableRow = new TableRow(this);
				tableRow.setPadding(10, 10, 10, 10);
				
				// set background for alternate rows
				if(position % 2 == 0)
					tableRow.setBackgroundResource(R.drawable.bgrow1);
				else
					tableRow.setBackgroundResource(R.drawable.bgrow2);
				
				ArrayList<Object> row = data.get(position);
				
				// assign id, name and url to variables
				String rowId = row.get(0).toString();
				String rowName = row.get(1).toString();
				String rowUrl = row.get(2).toString();
				
				// store id in the content description
				tableRow.setContentDescription(rowId);

				ImageView drag = new ImageView(this);
				drag.setImageDrawable(getResources().getDrawable(
						R.drawable.drag));
				drag.setPadding(0, 10, 0, 0);

				drag.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {

						// Only the initial touch starts a drag, and returning true consumes it;
						// other touch actions fall through.
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						
						// The dragged row's id travels as the clip label and is read back at the
						// drop through getDescription().getLabel().
						ClipData clipData = ClipData.newPlainText(rowId, "");
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
						tableRow.startDrag(clipData, shadowBuilder, tableRow, 0);
						
						// The source row stays hidden only until the table is rebuilt on drag end
						// or drop, which creates fresh, visible rows.
						tableRow.setVisibility(View.INVISIBLE);
						
						return true;
						} else {
							return false;
						}
					}
				});
				
				tableRow.setOnDragListener(new View.OnDragListener() {

					// Each row has its own listener instance, so id and bg belong to that row; id
					// stays empty until a drag enters the row.
					CharSequence id = "";
					Drawable bg;
					
					@Override
					public boolean onDrag(View v, DragEvent event) {
						
						switch (event.getAction()) {
						
						case DragEvent.ACTION_DRAG_ENTERED:
							
							// remember the id of the row under the drag
							id = v.getContentDescription();
							
							bg = v.getBackground();
							// The previous background is saved first so that ACTION_DRAG_EXITED
							// can restore it.
							v.setBackgroundColor(getResources().getColor(R.color.black));
							
							break;

						case DragEvent.ACTION_DRAG_ENDED: // end of drag event
							
							// Drag end is delivered even when the drop lands outside every row, so
							// this rebuild is what brings back the hidden source row in that case.
							updateTable();
							
							break;

						case DragEvent.ACTION_DROP:
							
							// Get the event description, which in this case 
							// contains the id for the dropped object
					         ClipData clipData = event.getClipData();
					         CharSequence currentId = clipData.getDescription().getLabel();
					         
					         // Compare the text: the label and the stored id are different objects.
					         if(!currentId.toString().equals(id.toString()))
					        	 db.updateSortId(Long.parseLong((String) currentId), Long.parseLong((String) id));
					        	 
					         updateTable();
					         
							break;
							
						case DragEvent.ACTION_DRAG_EXITED: // triggered when the drag leaves this row
							v.setBackground(bg);
							break;

						
						default:
							break;
						}
						// Returning true, including for ACTION_DRAG_STARTED, registers this row to
						// receive the later events of the drag.
						return true;
					}
				});

				tableRow.addView(drag);

				ImageView delete = new ImageView(this);
				delete.setImageDrawable(getResources().getDrawable(
						R.drawable.delete));
				delete.setPadding(0, 10, 0, 0);

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// rowId and rowName are fixed for each loop pass, so every icon deletes
						// its own row.
						deleteRow(rowId, rowName);
						
					}
				});

				tableRow.addView(delete);
					
				TextView name = new TextView(this);
				name.setText(rowName);
				name.setTextSize(18);
				name.setTextColor(this.getResources().getColor(R.color.whitegrey));
				name.setAllCaps(true);
				name.setPadding(20, 25, 10, 0);
				
				tableRow.addView(name);
				
				TextView url = new TextView(this);
				url.setText(rowUrl);
				url.setTextSize(18);
				url.setTextColor(this.getResources().getColor(R.color.whitegrey));
				url.setPadding(20, 25, 10, 0);
				
				tableRow.addView(url);
				
				// give each tablerow a listener
				tableRow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						
						Intent i = new Intent(getApplicationContext(),
								editChannel.class);

						// These keys match what editChannel reads in onCreate.
						i.putExtra("rowId", rowId);
						i.putExtra("rowName", rowName);
						i.putExtra("rowUrl", rowUrl);
						startActivity(i);
						
					}
				});

				dataTable.addView(tableRow);

			}

		}

		// Ask for confirmation, then delete the channel
		private void deleteRow(String rowId, String rowName) {
			// The row is deleted only in the "Yes" callback, which runs later, outside this try
			// block. The catch therefore covers only building and showing the dialog.
			try {

				new AlertDialog.Builder(manageChannel.this)
				.setIcon(R.drawable.delete)
				.setTitle("Delete Channel \"" + rowName + "\"")
				.setMessage("Are you sure want to delete this channel?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// delete the selected row
								db.deleteRow(Long.parseLong(rowId));

								// refresh the table
								updateTable();
							}

						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// do nothing
							}
						}).show();

			} 
			catch (Exception e) {
				Log.e("Delete Error", e.toString());
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.manage, menu);
			
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			
				case R.id.action_add:
					
		            Intent intent = new Intent(this, addChannel.class);
		            startActivity(intent);
		            
		            // The new channel shows up through onResume's rebuild once the add screen
		            // closes.
		            return true;
		            
				default:
					return super.onOptionsItemSelected(item);
				
			}
		}
		
}
