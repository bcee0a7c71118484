/*
 * Base activity that can add one action-bar item which opens the settings screen. A subclass
 * switches the item on through setMenuVisibile; onCreateOptionsMenu adds it, and
 * onPrepareOptionsMenu re-adds it if needed and enables or disables it. The item reference is
 * static, shared by every instance, and onResume clears it so the next prepare pass adds it again.
 * The class also gives empty DialogListener callbacks and stores a dialog id for subclasses.
 */
package com.dalratix.ccuconfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dalratix.ccuconfig.listener.DialogListener;

@SuppressLint("ShowToast")
public class BaseActivity extends FragmentActivity implements DialogListener {

	
	
	// オプションメニューのIDを定義
	public static final int MENU_GROUPID			= 99;												// メニューグループID
	public static final int MENU_ID_OPTION			= 90;												// オプションメニューID
	public static final int MENU_OPTION				= 0;												// メニュー順
	
	// ActionBar（オプションメニュー）
	private static MenuItem   menuOPtion;
	/**
	 * Only index MENU_OPTION is read here. The array is created in onCreate, so a setMenuVisibile
	 * call before onCreate meets a null array.
	 */
	private boolean[] isMenuVisibile;
	private int showDialogId;
	
	// コンストラクタ
	public BaseActivity() {
		super();
		
		
	}
	
	

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isMenuVisibile = new boolean[10];

		// This runs before subclasses set their content view, because requestFeature throws once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		InitializeOption();
	}
	
	  @Override
      public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Actionbarにアイテムを追加
        // アイテムを選択すると、onOptionsItemSelectedが呼ばれる
        if( isMenuVisibile[MENU_OPTION] ){
        	menuOPtion = menu.add(MENU_GROUPID, MENU_ID_OPTION, MENU_OPTION, getString(R.string.menu_option));
        	 menuOPtion.setIcon(R.drawable.ic_dropdown);
        }

        return true;
      }


	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {


	        switch(item.getItemId()){
	            case MENU_ID_OPTION:
	            	Intent intent = new Intent(getApplication(), SettingActivity.class);
	            	// REORDER_TO_FRONT brings a running SettingActivity to the top instead of
	            	// stacking a new instance.
	            	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	startActivity(intent);
	                break;

	        }

	        // Returns true for every item, including unknown ids, so each selection counts as
	        // handled here.
	        return true;
	    }


	// onPrepareOptionsMenu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
        if( isMenuVisibile[MENU_OPTION] ){
        	if( menuOPtion == null ){
        		menuOPtion = menu.add(MENU_GROUPID, MENU_ID_OPTION, MENU_OPTION, getString(R.string.menu_option));
        		menuOPtion.setIcon(R.drawable.ic_dropdown);
        	}
   			menu.findItem(MENU_ID_OPTION).setEnabled(true);
        }else{
        	if( menuOPtion != null ){
        		menu.findItem(MENU_ID_OPTION).setEnabled(false);
        	}
        }


		return true;
    }

	@Override
	public void onPositiveClick(int id, String onPositiveButtonTag) {

	}

	@Override
	public void onNegativeClick() {

	}

	public boolean[] getIsMenuVisibile() {
		return isMenuVisibile;
	}

	/**
	 * pos must be 0 to 9, the array size set in onCreate.
	 */
	public void setMenuVisibile(int pos, boolean visibile) {
		this.isMenuVisibile[pos] = visibile;
	}



	public int getShowDialogId() {
		return showDialogId;
	}



	public void setShowDialogId(int showDialogId) {
		this.showDialogId = showDialogId;
	}

	public void InitializeOption(){
		menuOPtion = null;
	}

}
