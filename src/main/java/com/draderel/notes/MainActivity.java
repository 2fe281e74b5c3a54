/*
 * Shows the note list for one folder and handles folder and note management over three
 * SharedPreferences stores: a settings store, a newline-separated folder list and an index string
 * of note entries. showFolder is the central refresh: it parses the index, fills the ListView with
 * the current folder's notes and rebuilds the drawer menu with per-folder counts. Most actions
 * edit the stored index or folder list and then call showFolder again. The empty folder name "" is
 * the default folder and a single space " " is the trash. currentFolder is shared by every handler
 * and survives recreation through the saved-state bundle.
 */
package com.draderel.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity
	implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Number of fresh launches, persisted under "times2"; onCreate increments it only when there
	 * is no saved state.
	 */
	int launchCount;
	/**
	 * Set to this in onCreate and used as the context for several dialogs.
	 */
	Activity hostActivity;
	boolean darkTheme;
	/**
	 * Both are derived from darkTheme in onCreate: black background with white text when dark, the
	 * reverse otherwise.
	 */
	int listBackground, textColor;
	/**
	 * Folder being displayed; "" is the default folder and " " is the trash, and onCreate replaces
	 * null with "".
	 */
	String currentFolder;

	DrawerLayout drawerLayout;

	/*
	Returns the checked item of the navigation menu, or null if none is checked
	 */
	public static MenuItem getCheckedItem(NavigationView v) {

		// Only top-level items are scanned, and the first checked one is returned.
		Menu m = v.getMenu();

		for (int i = 0; i < m.size(); i++) {

			MenuItem mi = m.getItem(i);

			if (mi.isChecked()) {
				return mi;
			}
		}

		return null;
	}

	/**
	 * Custom binding for list rows: returning true tells SimpleAdapter the view was handled, and
	 * returning false lets it apply its default binding, which is how the date view is filled.
	 */
	final class NoteRowBinder implements SimpleAdapter.ViewBinder{
		@Override public boolean setViewValue(View view, Object data, String textRepresentation){

			switch(view.getId()){
				case R.id.text1:
					((TextView)view).setText(textRepresentation);
					((TextView)view).setTextColor(textColor);
					return true;
				case R.id.linear1:
					// the color column is not rendered
					return true;
				default:
					return false;
			}
		}
	}



	/**
	 * Row maps are the HashMaps built in showFolder, so "id" is the note id from field 0 of its
	 * index entry; the editor gets both that id and the folder.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		public final void onItemClick(AdapterView<?> parent,View v,int pos,long id){
					@SuppressWarnings("unchecked") String noteId = ((HashMap<String,Object>)parent.getItemAtPosition(pos)).get("id").toString();

			Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            intent.putExtra("folder", currentFolder);
			intent.putExtra("id",noteId);
			startActivity(intent);

		}};


    /**
     * Maps the tapped color button to a pair of light and dark styles; both are stored so that
     * switching dark mode later keeps the chosen color.
     */
    public void Color(View v){
        try{



			int t=0;
			int td=0;
        	  	switch(v.getId()){

                case R.id.c1a:
					t=R.style.AppTheme_t1;
					td=R.style.AppTheme_td1;
                    break;
				case R.id.c2a:
					t=R.style.AppTheme_t2;
					td=R.style.AppTheme_td2;
					break;
                case R.id.c4a:
					t=R.style.AppTheme_t4;
					td=R.style.AppTheme_td4;
                    break;
                case R.id.c6a:
					t=R.style.AppTheme_t6;
					td=R.style.AppTheme_td6;
                    break;
                case R.id.c7a:
					t=R.style.AppTheme_t7;
					td=R.style.AppTheme_td7;
                    break;
				case R.id.c9a:
					t=R.style.AppTheme_t9;
					td=R.style.AppTheme_td9;
					break;
                }

        	// An unrecognized view id leaves t at 0, so nothing is saved and the activity is not
        	// recreated.
        	if(t==0)
        	return;

			SharedPreferences pref=getSharedPreferences("com.draderel.notes.settings",MODE_PRIVATE);
			SharedPreferences.Editor e=pref.edit();
			e.putInt("theme", t);
			e.putInt("dtheme", td);
			e.apply();
			// Recreating is needed because onCreate reads the theme keys and calls setTheme before
			// the layout is inflated.
			recreate();

        	}
        catch(Throwable e){
            showToast(String.valueOf(e));
        }
    }


    /**
     * Rewrites field 1 of every matching index entry; entries with fewer than ten fields pass
     * through unchanged.
     */
    public final void reassignFolder(String oldFolder,String newFolder){
		// move every note of oldFolder into newFolder
		if(oldFolder.equals(newFolder))
			return;
		SharedPreferences pref=getSharedPreferences("com.draderel.notes.index",MODE_PRIVATE);
		String s=pref.getString("index","");
		// Index entries are separated by "^!"; the -1 limit keeps trailing empty strings, so
		// joining again preserves the entry count.
		String[] spl=s.split("\\^\\!",-1);

		for(int q=0;q<spl.length;q++){
			// The limit of 10 keeps everything after the ninth ";" in field 9, so note text
			// containing ";" survives; for example "7;Work;c;100;a;b;c;d;e;hi;there" yields field
			// 9 "hi;there", and joining restores the entry exactly.
			String[] spl2=spl[q].split(";",10);

			if(spl2.length<10){
				continue;
			}
			if(spl2[1].equals(oldFolder)){
				spl2[1]=newFolder;
				spl[q]=TextUtils.join(";",spl2);
			}}
		s=TextUtils.join(separator,spl);
		SharedPreferences.Editor e=pref.edit();
		e.putString("index",s);
		e.apply();

	}

    @Override public final boolean onNavigationItemSelected(MenuItem item){
		int id=0;
        try{
    		// Handle navigation view item clicks here.
    		id=item.getItemId();

    		// Dynamic folders are opened by their menu title, while the two fixed entries map to
    		// "" (default folder) and " " (trash).
    		switch(id){
    			case R.id.action_dynamic_folder:
    				if(item.getTitle().toString()==null){
    					break;
    				}
    				showFolder(item.getTitle().toString());
    				break;
    			case R.id.action_folder_star:
    				showFolder("");
    				break;
    			case R.id.action_trash:
    				showFolder(" ");
    				break;
				case R.id.action_theme:
					try{
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						LayoutInflater i = getLayoutInflater();

						View dialogView = i.inflate(R.layout.dialog, null);
						builder.setView(dialogView)
								.setTitle(getStringResource(R.string.theme))
								.setNeutralButton(getStringResource(R.string.close2), new DialogInterface.OnClickListener() {
											  @Override
											  public final void onClick(DialogInterface dialog, int id) {
												  dialog.dismiss();}
										  }
								);
						builder.show();
    					// The switch is set to the stored dark flag before its listener is
    					// attached, so this initial setChecked does not write preferences or
    					// recreate the activity.
    					final Switch s1 = (Switch) dialogView.findViewById(R.id.switch1);
						try{
							s1.setChecked(darkTheme);
						}
						catch(Throwable e1){
    						showToast(String.valueOf(e1));
						}
						s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								SharedPreferences pref=getSharedPreferences("com.draderel.notes.settings",MODE_PRIVATE);
								SharedPreferences.Editor e=pref.edit();
								// Only the dark flag is stored; onCreate uses it to choose between
								// the "dtheme" and "theme" style keys.
								e.putBoolean("theme_dark",isChecked);
								e.apply();
								MainActivity.this.recreate();
							}});
					}      catch(Throwable e){
						showToast(String.valueOf(e));
					}
					break;
    			case R.id.action_rate:
    				try {
    					// A market: URI for this package; any failure to start it, such as no app
    					// handling the scheme, is swallowed silently.
    					Uri uri=Uri.parse("market://details?id="+getApplicationContext().getPackageName());
    					Intent goToMarket=new Intent(Intent.ACTION_VIEW,uri);
    					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    					this.startActivity(goToMarket);
    				} catch (Throwable e1) {
    				}
    				break;
    			default:

    		}
    		// The drawer is closed after every handled item, including the theme dialog and rate
    		// actions.
    		if(drawerLayout!=null){
    			drawerLayout.closeDrawer(GravityCompat.START);}}catch(Throwable e){
            showToast(String.valueOf(e));
        }
		// Always reports the item as handled, even when an exception was caught.
		return true;
    }


    /**
     * An open drawer takes the back press; only when it is closed does the activity handle back
     * normally.
     */
    @Override public void onBackPressed() {
    	if(drawerLayout!=null&&drawerLayout.isDrawerOpen(GravityCompat.START)){
    		drawerLayout.closeDrawer(GravityCompat.START);}else{
    			super.onBackPressed();
    		}
    }

	/*
	Counts the notes in a folder, using the given index string or the stored index when it is empty
	 */
	public final int countNotesInFolder(String folder, String r){

		// A caller that already holds the index string passes it in to avoid a preferences read
		// per folder; a null or empty r falls back to the stored index.
		String[] spl=(r!=null&&!r.isEmpty())?r.split("\\^\\!",-1):
				                       getSharedPreferences("com.draderel.notes.index",MODE_PRIVATE).getString("index","").
						                       split("\\^\\!",-1);

		int ctr=0;

		for(int i=0;i<spl.length;i++){

			String[] spl2=spl[i].split(";",10);
			if(spl2.length<10){
				continue;
			}
			// Matches the folder field exactly, so "" counts default-folder notes and " " counts
			// the trash.
			if(spl2[1].equals(folder)){
				ctr++;
			}
		}

		return ctr;
	}

	/*
	Figures out which notes go in the specified folder and renders
	*/
	public final void showFolder(String folderName){

		// Set first so the menu loop below can find the checked position and later handlers see
		// the new folder.
		currentFolder=folderName;
		FloatingActionButton fab=(FloatingActionButton)findViewById(R.id.fab);

		// In the trash the floating button becomes an empty-trash action, matching the onCreate
		// click handler, which tests the same " " value.
		if(folderName.equals(" ")){
			fab.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_delete_forever_white_48dp));
		}else{
			fab.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.add));
		}


		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);

		setTitle(folderTitle(folderName));
		toolbar.setTitle(folderTitle(folderName));

		ArrayList<HashMap<String,Object>> data=new ArrayList<>();
		SharedPreferences pref=getSharedPreferences("com.draderel.notes.index",MODE_PRIVATE);
		String s=pref.getString("index","");
		String[] spl=s.split("\\^\\!",-1);

		Calendar rightNow=Calendar.getInstance();
		DateFormat dateFormat=DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,Locale.getDefault());
		// Walks the index backward; entries that are too short or belong to another folder are
		// skipped.
		for(int i=spl.length-1;i>0;i--){
			String[] spl2=spl[i].split(";",10);

			if(spl2.length<10){
				continue;
			}
			// separate into folders
			if(!spl2[1].equals(folderName)){
				continue;
			}

			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("id",spl2[0]);
			map.put("color",spl2[2]);
			int timestamp;
			String dateText;

			// Field 3 holds seconds since the epoch, so it is multiplied by 1000L to get
			// milliseconds, for example 90 becomes 90000; the long literal keeps the product from
			// overflowing an int.
			timestamp=Integer.parseInt(spl2[3]);
			dateText=dateFormat.format(new Date(timestamp*1000L));

			map.put("timestamp",timestamp);
			map.put("date",dateText);

			map.put("text",spl2[9]);
			data.add(map);
		}
		// Rows are ordered by the stored timestamp, not by their position in the index.
		Collections.sort(data,new TimestampComparator());
		ListView myList=(ListView)findViewById(R.id.ListView);


		// The keys pair with the view ids by position: text to text1, date to text2 and color to
		// linear1; NoteRowBinder decides how each is drawn.
		SimpleAdapter adapter=new SimpleAdapter(this,data,R.layout.list_item,new String[]{
				"text","date","color"},
		                                        new int[]{R.id.text1,
				                                        R.id.text2,R.id.linear1
		                                        });
		adapter.setViewBinder(new NoteRowBinder());
		myList.setAdapter(adapter);

		// When item is tapped, open activity
		myList.setOnItemClickListener(itemClickListener);


		NavigationView nav=(NavigationView)findViewById(R.id.nav_view);


		// Read once here and passed to countNotesInFolder so every folder count uses the same
		// snapshot.
		String index=getSharedPreferences("com.draderel.notes.index",MODE_PRIVATE).getString("index","");


		String[] sp=getFolders();
		Arrays.sort(sp);
		// Labels are the sorted folders framed by "" first and " " last; for folders Work and Home
		// this gives "", Home, Work, " ".
		String[] labels=new String[sp.length+2];
		System.arraycopy(sp,0,labels,1,sp.length);

		labels[0]="";
		labels[labels.length-1]=" ";

		Menu menu=nav.getMenu();
		// Clearing and re-inflating prevents folder items from piling up on each refresh.
		menu.clear();
		getMenuInflater().inflate(R.menu.activity_main_drawer,menu);
		int checkedPosition=0;
		int position=0;
		for(String label : labels){

			TextView view=new TextView(activity);
			view.setText(Integer.toString(countNotesInFolder(label,index)));
			// 0xFFFFFF has a zero alpha byte, so the count view's background is fully transparent.
			view.setBackgroundColor(0xFFFFFF);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER_VERTICAL);

			// Adds an opaque alpha byte to dark grey, giving 0xFF222222.
			view.setTextColor(0x222222+0xFF000000);
			int icon=R.drawable.ic_folder_open_black_48dp;
			int id=R.id.action_dynamic_folder;
			if(label.equals("")){
				icon=R.drawable.ic_folder_special_black_48dp;
				id=R.id.action_folder_star;}
			if(label.equals(" ")){
				icon=R.drawable.ic_delete_black_48dp;
				id=R.id.action_trash;}

			// The label's position is used at the end as the menu index of the item to
			// check.
			if(label.equals(currentFolder)){
				checkedPosition=position;
			}

			// Every folder item shares group g1 so the group can be made single-choice below;
			// dynamic folders all share one item id and are told apart by title.
			menu.add(R.id.g1,id,0,folderTitle(label)).setIcon(icon).setActionView(view);
			position++;
		}
		// The exclusive flag makes checking one item uncheck the others.
		menu.setGroupCheckable(R.id.g1,true,true);


		// If currentFolder is not among the labels, checkedPosition stays 0 and the first item is
		// checked.
		nav.getMenu().getItem(checkedPosition).setChecked(true);


	}

	public final String[] getFolders(){
		SharedPreferences pref=getSharedPreferences("com.draderel.notes.folders",MODE_PRIVATE);
		String folds=pref.getString("folders","");
		// Folders are stored one per line; an empty store yields an empty array.
		return TextUtils.split(folds,"\n");
	}

	/*
	Removes a folder from the folder list and moves its notes to the trash
	 */
	public final void deleteFolder(String folder){

		// Names that trim to empty, including the default "" and the trash " ", are never deleted.
		if(folder.trim().isEmpty()){
			return;
		}
		String[] folders=getFolders();
		ArrayList<String> folders2=new ArrayList<String>();
		for(String f : folders){
			if(!f.equals(folder)){
				folders2.add(f);
			}

		}

		// Notes are moved to the trash before the folder is removed from the list.
		reassignFolder(folder," ");


		SharedPreferences pref=getSharedPreferences("com.draderel.notes.folders",MODE_PRIVATE);
		SharedPreferences.Editor e=pref.edit();
		String r=TextUtils.join("\n",folders2);
		e.putString("folders",r);
		e.apply();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_main,menu);
		return true;
	}


	@Override public boolean onOptionsItemSelected(MenuItem item){
		boolean handled;

		if(item.getItemId()==R.id.action_folders){

			final String folder=currentFolder;
			AlertDialog.Builder builder=new AlertDialog.Builder(hostActivity);
			builder.setNeutralButton(getStringResource(R.string.cancel),new DialogInterface.OnClickListener () {public final void onClick( DialogInterface v, int n){
						  }});
			// For the default folder and the trash only the new-folder choice is offered, so
			// choices 1 and 2 only ever refer to a named folder.
			builder.setItems(
							folder.trim().isEmpty() ? new CharSequence[]{getStringResource(R.string.newFolder),
									}
									: new CharSequence[]{getStringResource(R.string.newFolder),getStringResource(R.string.renameFolder),getStringResource(R.string.deleteFolder)},
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog,int n){switch(n){
										case 0:
											final AlertDialog.Builder alert=new AlertDialog.Builder(MainActivity.this);

												alert.setTitle(getStringResource(R.string.newFolder));

												// Set an EditText view to get user input
												final EditText text=new EditText(MainActivity.this);
												text.setInputType(InputType.TYPE_CLASS_TEXT);
												text.setText(getStringResource(R.string.defaultFolder));
												text.setPadding(16,16,16,16);
												alert.setView(text);

												alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){public final void onClick(DialogInterface dialog,int whichButton){
															// Line breaks are turned into spaces because a
															// newline would split the name into two entries in
															// the newline-separated folder list.
															String value=text.getText().toString().replace("\r"," ").replace("\n"," ").trim();
													String[] folders = getFolders();
													// only add the folder if it is named and does not exist yet
													boolean exists=false;
													for(String s : folders){
														if(s.equals(value)){
															exists=true;
															break;
														}
													}
													// A duplicate or empty name is not stored, but the
													// activity still switches to the typed folder, which
													// for an empty name is the default folder.
													if(!exists&&!value.isEmpty()){
														String[] folders2=new String[folders.length+1];
														System.arraycopy(folders,0,folders2,0,folders.length);
														folders2[folders.length]=value;

														SharedPreferences pref=getSharedPreferences("com.draderel.notes.folders",MODE_PRIVATE);
														SharedPreferences.Editor e=pref.edit();
														String r=TextUtils.join("\n",folders2);
														e.putString("folders",r);
														e.apply();
													}
													showFolder(value);
												  }});

												alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){public final void onClick(DialogInterface dialog,int whichButton){
													dialog.cancel();
												  }});
												alert.show();


											break;
										case 1:

											AlertDialog.Builder renameAlert=new AlertDialog.Builder(MainActivity.this.activity);

											renameAlert.setTitle(getStringResource(R.string.renameFolder));

											// Set an EditText view to get user input
											final EditText renameText=new EditText(MainActivity.this.activity);
											renameText.setInputType(InputType.TYPE_CLASS_TEXT);
											renameText.setText(folder);
											renameText.setPadding(16,16,16,16);
											renameAlert.setView(renameText);

											renameAlert.setPositiveButton("OK",new DialogInterface.OnClickListener(){public final void onClick(DialogInterface dialog,int whichButton){
														String value=renameText.getText().toString().replace("\r"," ").replace("\n"," ").trim();

												String oldFolder=folder;
												// A rename runs only when the name changes and
												// neither the old nor the new name is blank.
												if(!oldFolder.equals(value)&&!oldFolder.trim().isEmpty()&&!value.trim().isEmpty()){
										  			// Rename folder

										  			String[] folds=getFolders();
										  			// Renaming onto an existing folder is refused with a
										  			// message, which keeps folder names unique.
										  			if(Arrays.asList(folds).contains(value)){
											  			showToast(getStringResource(R.string.foldEx));
										  			}else{

    										  			String[] fds=getFolders();

    										  			ArrayList<String> folders2=new ArrayList<String>();
    										  			// The new name takes the old name's place, so the
    										  			// folder keeps its position in the stored list.
    										  			for(String f : fds){
    										  				if(!f.equals(oldFolder)){
    										  					folders2.add(f);
    										  				}else{
    										  					folders2.add(value);
    										  				}

    										  			}



    										  			SharedPreferences pref=getSharedPreferences("com.draderel.notes.folders",MODE_PRIVATE);
    										  			SharedPreferences.Editor e=pref.edit();
    										  			String r=TextUtils.join("\n",folders2);
    										  			e.putString("folders",r);
    										  			e.apply();

    										  			// Notes are moved after the folder list is written,
    										  			// so both stores end up with the new name.
    										  			reassignFolder(oldFolder,value);

										  			}

										  		}

												// Switches to the typed name even when the rename
												// was refused.
												MainActivity.this.showFolder(value);
											  }});

											renameAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){public final void onClick(DialogInterface dialog,int whichButton){
												dialog.cancel();
											  }});

											renameAlert.show();

											break;
										case 2:
										  	// Only a folder that still holds notes asks for
										  	// confirmation; an empty folder is deleted at once.
										  	int noteCount=countNotesInFolder(folder,null);
										  	if(noteCount>0){

										  		// Set up the trash dialog
										  		DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener() {public final void onClick(DialogInterface dialog, int which){
											  			switch(which){
											  				case DialogInterface.BUTTON_POSITIVE:
													  		//Yes button clicked
              										  			deleteFolder(folder);

              										  			// After deletion the default folder is shown, since
              										  			// the current folder no longer exists.
              										  			showFolder("");

										  						break;
										  					default:
										  						break;
										  					}
										  			}
										  			};

										  		AlertDialog.Builder d=new AlertDialog.Builder(MainActivity.this.activity);

										  		d.setMessage(getStringResource(R.string.deleteFolderQ)).
										  		setPositiveButton(getStringResource(R.string.delete), dialogClickListener)
											  			.setNegativeButton(getStringResource(R.string.cancel), dialogClickListener).show();
										  	}

										  	else{
										  	  deleteFolder(folder);
								  			  showFolder("");
								  			}
										  break;}}});

			builder.show();


			handled=true;
		}

		else{
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// setTheme must run before setContentView below for the chosen style to apply to the
    	// inflated layout.
    	super.onCreate(savedInstanceState);
        int theme;
        try {
            SharedPreferences pref = getSharedPreferences("com.draderel.notes.settings", MODE_PRIVATE);
            launchCount = pref.getInt("times2", 0);
            darkTheme = pref.getBoolean("theme_dark", false);
            listBackground = darkTheme ? 0xff000000 : 0xffffffff;
            textColor = darkTheme ? 0xffffffff : 0xff000000;

			// The dark and light styles are stored under separate keys, so each mode remembers its
			// own color.
			theme = pref.getInt(darkTheme ? "dtheme" : "theme", 0);

            // A stored value of 0 means no color was chosen yet, so the t6/td6 pair is used as the
            // default.
            if (theme == 0) {
                if (!darkTheme) {
                    theme = R.style.AppTheme_t6;
                } else {
                    theme = R.style.AppTheme_td6;
                }
            }

            // A saved state is present when the activity is recreated, for example after a theme
            // change calls recreate(), so only fresh launches increase the counter.
            if (savedInstanceState == null) {
                launchCount++;
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("times2", launchCount);
                editor.apply();
            }

            setTheme(theme);
		} catch (Throwable e) {
			showToast(String.valueOf(e));
		}
        try{
        setContentView(R.layout.activity_main);

			drawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);


		// Restores the folder written by onSaveInstanceState; a missing value leaves null, which
		// is replaced by the default folder next.
		if (savedInstanceState != null) {
			currentFolder = savedInstanceState.getString("folder");
		}

		if(currentFolder==null){
			currentFolder="";
		}
		hostActivity=this;


    	Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // In the trash the button empties it; in any other folder it opens the editor
                    // with only the folder extra.
                    if (currentFolder.equals(" ")) {

                        // Empty the trash

                        SharedPreferences pref2 = getSharedPreferences("com.draderel.notes.vault", MODE_PRIVATE);
                        SharedPreferences.Editor e2 = pref2.edit();

                        pref2 = getSharedPreferences("com.draderel.notes.index", MODE_PRIVATE);
                        String s = pref2.getString("index", "");
                        String[] spl = s.split("\\^\\!", -1);

                        for (int i = 0; i < spl.length; i++) {
                            String[] spl2 = spl[i].split(";", 10);
                            if (spl2.length < 10) {
                                continue;
                            }

                            // note is in the trash
                            if (spl2[1].equals(" ")) {
                                // just remove the entry in index
                                spl[i] = "";

                                // Each trashed note's "_" + id key is dropped from the vault
                                // preferences as well as from the index.
                                e2.remove("_" + spl2[0]);
                            }

                        }
                        // rebuild list and return
                        s = TextUtils.join(separator, spl);
                        // Collapses the double separator left where a blank entry was joined.
                        s = s.replace(separator + separator, separator);
                        SharedPreferences.Editor editor = pref2.edit();
                        editor.putString("index", s);
                        editor.apply();

                        // The vault edits are applied only after the index has been rewritten.
                        e2.apply();
                        showFolder(currentFolder);

                    } else {

                        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                        intent.putExtra("folder", currentFolder);
                        startActivity(intent);
                    }
                }
            });
            final NavigationView nav = (NavigationView) this.findViewById(R.id.nav_view);


            try {
                if (drawerLayout != null) {
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
                    drawerLayout.setDrawerListener(toggle);
                    // sync the toggle indicator with the drawer state
                    toggle.syncState();
                }
                nav.setNavigationItemSelectedListener(this);
                // The drawer background follows the dark flag: mid grey when dark, white
                // otherwise.
                nav.setBackgroundColor(darkTheme ? 0xFF888888 : 0xffffffff); // sets the nav drawer color on startup

            } catch (Throwable e) {
            }
            nav.post(new Runnable() {
                public final void run() {
                }
            });
            ListView myList = (ListView) this.findViewById(R.id.ListView);
            myList.setBackgroundColor(listBackground);

            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public final boolean onItemLongClick(final AdapterView<?> parent, final View v, final int pos, final long id) {

                    CharSequence[] array;

                    // The trash menu omits clone; since clone is the last choice, indexes 0 to 2
                    // mean the same action in both menus.
                    if (currentFolder.equals(" ")) {

                        array = new CharSequence[]{getStringResource(R.string.copy),
                                getStringResource(R.string.move),
                                getStringResource(R.string.delete),

                        };

                    } else {

                        array = new CharSequence[]{getStringResource(R.string.copy),
                                getStringResource(R.string.move),
                                getStringResource(R.string.delete),
                                getStringResource(R.string.clone)
                        };
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

                    builder.setTitle("");
                    builder.setNeutralButton(getStringResource(R.string.cancel), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int n) {
                        }
                    });
                    builder.setItems(array, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int n) {
                            // The 'which' argument contains the index position
                            // of the selected item

                            @SuppressWarnings("unchecked") HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(pos);
                            // Taken from the row map built in showFolder, so it is the id in field
                            // 0 of the note's index entry.
                            final String noteId = map.get("id").toString();

                            String text;

                            switch (n) {
                                case 0:

                                    // Copy

                                    text = loadNoteText(noteId);
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Fast Notepad", text);
                                    clipboard.setPrimaryClip(clip);

                                    showToast(getStringResource(R.string.copied));

                                    break;
                                case 1:
                                    // Move
                                    String[] s = getFolders();
                                    Arrays.sort(s);
                                    // The shown list puts the localized default-folder and trash
                                    // names around the sorted folders; the click handler rebuilds
                                    // the same order with the raw names "" and " ", so index n
                                    // selects the same folder in both. For folders Work and Home,
                                    // n = 2 picks Work.
                                    String[] arr = new String[s.length + 2];

                                    System.arraycopy(s, 0, arr, 1, s.length);
                                    arr[0] = getStringResource(R.string.mynotes);
                                    arr[arr.length - 1] = getStringResource(R.string.trash);


                                    AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

                                    builder.setTitle(getStringResource(R.string.move));
                                    builder.setNeutralButton(getStringResource(R.string.cancel), new DialogInterface.OnClickListener() {public final void onClick(DialogInterface dialog, int n) {
                                    }});
                                    builder.setItems(arr, new DialogInterface.OnClickListener () {
                                        public final void onClick(DialogInterface dialog, int n){
                                            // The 'which' argument contains the index position
                                            // of the selected item

                                            String[] folders = getFolders();
                                            Arrays.sort(folders);
                                            String[] folders2 = new String[folders.length + 2];
                                            System.arraycopy(folders, 0, folders2, 1, folders.length);
                                            folders2[0] = "";
                                            folders2[folders2.length - 1] = " ";

                                            String folder = folders2[n];


                                            SharedPreferences pref3 = getSharedPreferences("com.draderel.notes.index", MODE_PRIVATE);

                                            String s1 = pref3.getString("index", "");
                                            String[] spl = s1.split("\\^\\!", -1);

                                            for (int i = 0; i < spl.length; i++) {
                                                String[] spl2 = spl[i].split(";", 10);
                                                if (spl2.length < 10) {
                                                    continue;
                                                }

                                                // Only the entry whose id matches is moved; its
                                                // other fields, including the text in field 9, are
                                                // rejoined unchanged.
                                                if (spl2[0].equals(noteId)) {
                                                    spl2[1] = folder;



                                                    spl[i] = TextUtils.join(";", spl2);
                                                }


                                            }
                                            s1 = TextUtils.join(separator, spl);
                                            s1 = s1.replace(separator + separator, separator);


                                            SharedPreferences.Editor editor = pref3.edit();
                                            editor.putString("index", s1);
                                            editor.apply();

                                            // Refreshing the current folder removes the moved note
                                            // from view and updates the drawer counts.
                                            showFolder(currentFolder);
                                        }
                                    });
                                    builder.show();

                                    break;
                                case 2:

                                    // Delete
                                    removeNote(noteId);

                                    showFolder(currentFolder);
                                    break;
                                case 3:
                                    // Opens the editor with the note's text and the current folder
                                    // but no id, unlike the tap handler, which passes the id.
                                    text = loadNoteText(noteId);
                                    Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                                    intent.putExtra("text", text);
                                    intent.putExtra("folder", currentFolder);
                                    startActivity(intent);
                                    break;
                                default:
                            }


                        }
                    });

                    builder.show();

                    return true;
                }
            });


            // The 50 ms delay lets the navigation view settle before its checked item is read; if
            // an item is checked it is re-selected, otherwise the default folder is shown.
            new Handler().postDelayed(new Runnable() {public final void run() {
                try {
                    MenuItem item = getCheckedItem((NavigationView) findViewById(R.id.nav_view));
                    if (item != null) {
                        onNavigationItemSelected(item);
                    } else {
                        showFolder("");
                    }
                } catch (Throwable e) {
                    showFolder("");
                }
            }}, 50);
        }
catch (Throwable e){
    showToast(String.valueOf(e));
}

	}

    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilds the list and drawer from the stored index each time the activity returns to the
        // foreground.
        showFolder(currentFolder);
        ListView lv = (ListView)findViewById(R.id.ListView);
        hideSoftKeyboard(lv);
	}

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // keep the current folder across recreation
        bundle.putString("folder", currentFolder);
    }

}
