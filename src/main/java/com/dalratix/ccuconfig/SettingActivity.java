/*
 * Shows a settings list with one editable entry, the IP address, and checks and saves edits to it.
 * onCreate builds the rows with getSettingData and sets the click listener. A click on the address
 * row records the dialog id and opens a text dialog. The dialog's OK answer comes back to
 * onPositiveClick, which checks the text as four dot-separated decimal groups of 0 to 255. A valid
 * address is written to the "settings" preferences and to the static IPAddress field, and the list
 * is rebuilt so the row shows the current value.
 */
package com.dalratix.ccuconfig;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalratix.ccuconfig.adapter.SimpleListAdapter;
import com.dalratix.ccuconfig.dialog.AlertDialogFragment;
import com.dalratix.ccuconfig.model.SimpleListData;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
	private static final int ID_IP_ADDRESS = 0;
	
	private SimpleListAdapter listAdapter;
	private ListView settingList;
	
	/**
	 * Static, so the value is shared by every instance and outlives activity recreation for as
	 * long as the process lives. getSettingData reads it again on each rebuild.
	 */
	private static String IPAddress = "192.168.0.1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		
		FragmentManager fm = getSupportFragmentManager();
		
		// Dialogs are added with addToBackStack, so after the activity is recreated, a restored
		// AlertDialogFragment in the first position is removed by popping that back stack entry.
		List<Fragment> frgmentlist = getSupportFragmentManager().getFragments();

		if(frgmentlist != null && frgmentlist.size() > 0 && frgmentlist.get(0) instanceof AlertDialogFragment){
			fm.popBackStack();
		}
		settingList = (ListView)findViewById(R.id.listview);
		
		listAdapter = new SimpleListAdapter(this, 0, getSettingData());
		settingList.setAdapter(listAdapter);
		settingList.setOnItemClickListener(settingListener());
	}
		
	/**
	 * Builds the two rows in order: a header row, then the address row tagged with ID_IP_ADDRESS,
	 * whose second line shows the current IPAddress value.
	 */
	private List<SimpleListData> getSettingData(){
		List<SimpleListData> data = new ArrayList<SimpleListData>();
		data.add(createHead(getString(R.string.lbl_option_network_option)));
		data.add(createDetails(ID_IP_ADDRESS, getString(R.string.lbl_option_ip_address), getIpAddress()));
		return data;
	}
	
	public static String getIpAddress(){
		return IPAddress;
	}
	private void setIpAddress(String address){
		IPAddress = address;
	}
	private SimpleListData createHead(String text){
		SimpleListData item = new SimpleListData();
		item.setHeader(true);
		item.setFirstText(text);
		return item;
	}
	private SimpleListData createDetails(int cellId, String upText, String lowText){
		SimpleListData item = new SimpleListData();
		item.setCellId(cellId);
		item.setFirstText(upText);
		item.setSecondText(lowText);
		return item;
	}
	
	private AdapterView.OnItemClickListener settingListener(){
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				SimpleListData item = (SimpleListData)adapter.getAdapter().getItem(position);
				// The adapter disables header rows, so only detail rows reach here. The id is
				// stored first because onPositiveClick reads it back to learn which dialog
				// answered.
				if(item.getCellId() == ID_IP_ADDRESS){
					setShowDialogId(item.getCellId());
					showDialogFragment(item.getCellId());
				}
			}
			
		};
	}
	private void showDialogFragment(int cellId){
		AlertDialogFragment newFragment = null;
		if(cellId == ID_IP_ADDRESS){
			// Opens with an empty title and the current address filled in for editing.
			newFragment = AlertDialogFragment.newDialogText("", getIpAddress(), getString(R.string.btn_ok), getString(R.string.btn_cancel));
			newFragment.setDialogListener(this);
		}
		if(newFragment != null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(newFragment, null);
			ft.addToBackStack(null);
			// commitAllowingStateLoss lets the dialog be shown even after the activity state has
			// been saved, though the transaction may then be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onPositiveClick(int pos, String text) {
		super.onPositiveClick(pos, text);
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		if(getShowDialogId() == ID_IP_ADDRESS){
			
			int count = 0;
			int value = 0;
			int dot = 0;
			boolean error = false;

			for(int i=0;i<text.length();i++){
				if(text.charAt(i)=='.'){
					dot++;

					if(count==0 || 3<count || 255<value){
						error = true;
					}
						
					count=0;
					value=0;
				} else if('0'<=text.charAt(i) && text.charAt(i)<='9') {
					count++;
					value = value*10 + (text.charAt(i)-'0');
					
				}else {
					error = true;
				}
			}

			// Exactly three dots are required, so an empty string also fails here.
			if(dot != 3){
				error = true;
			}
			
			// The last group has no trailing dot to close it, so its length and value are checked
			// here.
			if(count==0 || 3<count || 255<value){
				error = true;
			}
			
			if(error){
				// The error dialog has no positive button; its OK is the negative button, so
				// pressing it reports a negative click.
				setShowDialogId(ID_IP_ADDRESS);
				AlertDialogFragment newFragment = AlertDialogFragment.newDialog(getString(R.string.lbl_option_ip_address), getString(R.string.msg_option_ip_address_wrong), null, getString(R.string.btn_ok));
				newFragment.setDialogListener(this);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(newFragment, null);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				
			} else {
				// The preference key is the text of the address label resource, not a fixed
				// string.
				editor.putString(getString(R.string.lbl_option_ip_address), text);
				editor.apply();
				setIpAddress(text);
				Toast.makeText(this, "Save ok", Toast.LENGTH_SHORT).show();
			}
			// The list is rebuilt on both paths. After an error the row still shows the previous
			// address, because IPAddress was left unchanged.
			listAdapter.setSimplelist(getSettingData());
			listAdapter.notifyDataSetChanged();
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item) ;
        return true;
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pops every back stack entry, which removes any dialogs added on top, before the default
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return super.onKeyDown(keyCode, event);
    }
}
