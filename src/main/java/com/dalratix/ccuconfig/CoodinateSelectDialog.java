/*
 * Dialog for typing one latitude or longitude value. The caller sets mLatFlg and the starting text
 * in mDCoodinateStr before the dialog is built. onCreateDialog then picks the hint and an input
 * filter allowing 2 integer digits for latitude or 3 for longitude, each with up to 6 decimals. On
 * OK the text is parsed and reformatted into mDCoodinateStr before the listener is told, and the
 * dialog closes on OK and Cancel alike.
 */
package com.dalratix.ccuconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalratix.general.Utils;

import java.text.DecimalFormat;
import java.util.Locale;

public class CoodinateSelectDialog extends DialogFragment implements View.OnClickListener {
	
    public String mDCoodinateStr = new String();
    public boolean mLatFlg;
    
	private Button mOKBtn;
	private Button mCancelBtn;

    private EditText mEditCoodinateTxt;
   
 	interface DialogEventListener {
   	    void onOKButton();
   	    void onCancelButton();
   	    void onDismiss();
   }
   
   
	private DialogEventListener mlistener;

	
    private void initUI(){
    	mOKBtn.setOnClickListener(this);
    	mCancelBtn.setOnClickListener(this);
        mEditCoodinateTxt.setText(mDCoodinateStr);
    }
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // The cast throws ClassCastException if the host activity does not implement
        // DialogEventListener.
        mlistener = (DialogEventListener)getActivity();
        
		//Dialog定義
		Dialog dialog = new Dialog(getActivity());

        //LayoutはXMLを指定
		dialog.setContentView(R.layout.coodinate_input_dialog);
        dialog.getWindow().setTitle("Coodinate Setting");

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mEditCoodinateTxt = (EditText) dialog.findViewById(R.id.codinate_val);
    	mOKBtn = (Button) dialog.findViewById(R.id.coodOKBtn);
    	mCancelBtn = (Button) dialog.findViewById(R.id.coodCancelBtn);
    	


    	if(mLatFlg == true){
    		String latMsg = String.format(Locale.getDefault(), 
    				getString( R.string.msg_hint_latitude ), 
    				MainActivity.MinLat, MainActivity.MaxLat );
        	mEditCoodinateTxt.setHint(latMsg);
        	
        	InputFilter[] subfitlerArray = new InputFilter[1];
        	subfitlerArray[0] = new CoodTextFilter(2, 6);
    		mEditCoodinateTxt.setFilters(subfitlerArray);
    		
    	}else{
    		String lngMsg = String.format(Locale.getDefault(), 
    				getString( R.string.msg_hint_longitude ), 
    				MainActivity.MinLng, MainActivity.MaxLng );
        	mEditCoodinateTxt.setHint(lngMsg);
 
        	InputFilter[] subfitlerArray = new InputFilter[1];
        	subfitlerArray[0] = new CoodTextFilter(3, 6);
    		mEditCoodinateTxt.setFilters(subfitlerArray);
    	}
    	initUI();
		return dialog;
	}

    public class CoodTextFilter implements InputFilter {
        int mIntMaxLength;
        int mDecMaxLength;

    	public CoodTextFilter(int intMaxLength, int decMaxLength) {
    		this.mIntMaxLength = intMaxLength;
    		this.mDecMaxLength = decMaxLength;
    	}

    	@Override
    	public CharSequence filter(
    			CharSequence source, int start, int end, Spanned dest, int dstart, int dend){

    		String destStr = dest.toString();
    		// Builds the text as it would read after the edit, so the whole result is checked
    		// rather than only the typed characters.
    		String newValue = destStr.substring(0, dstart) + source + destStr.substring(dend);

    		final String MINUS_STR = "-";
    		final String ZERO_STR = "0";
            
    		// Accepts a lone minus sign, or an optional minus followed by 0 or by a number with no
    		// leading zero and at most mIntMaxLength digits. That may be followed by a dot or
    		// comma and up to mDecMaxLength digits. For latitude (2, 6), "-12.345678" and "12."
    		// pass, while "123" and "05" fail.
    		String matchStr = 
    				"(" + MINUS_STR + "|" +
    				"(" + MINUS_STR + "?(" + ZERO_STR + "|" + 
    				"[1-9]\\d{0," + String.valueOf(mIntMaxLength-1) + "})" + 
    				"[\\.,][0-9]{0," + String.valueOf(mDecMaxLength) + "})|" +
    				"(" + MINUS_STR + "?(" + ZERO_STR + "|" + 
    				"[1-9]\\d{0," + String.valueOf(mIntMaxLength-1) + "}))" + ")";
    		
	    	// On rejection, returning empty text drops the typed characters. A deletion already
	    	// has an empty source, so deletions still apply even when they leave the field empty.
	    	if(!newValue.matches( matchStr )){
	    		return "";
	    	}else{
	    		return source;
	    	}
    	}
    }


	public void show(FragmentManager fm, String tag) {

	}

    @Override
	public void onClick(View v) {
		if( v.equals(mOKBtn) ){
     		if(codinateValueCheck()){
        		mlistener.onOKButton();
     		}
      		else{		
    	        new AlertDialog.Builder(getActivity())
    	        .setTitle(R.string.msg_wrong_title)
    	        .setIcon(android.R.drawable.ic_dialog_alert)
    	        .setMessage(R.string.msg_wrong_form)
    	        .setPositiveButton("OK", null)
    	        .show();
      		}
     		// This runs after the error alert too, so an invalid value closes the dialog without
     		// notifying the listener.
     		this.dismiss();
		}
		else if( v.equals(mCancelBtn) ){
			mlistener.onCancelButton();
			this.dismiss();
		}
		
	}
    
    /**
     * Parses the text with Utils.convertStringToDouble and stores it with exactly six decimals, so
     * 35.5 becomes "35.500000"; DecimalFormat uses the default locale's decimal separator. Any
     * Throwable from parsing or formatting leaves mDCoodinateStr unchanged, and the method returns
     * false.
     */
    private boolean codinateValueCheck(){
    	
    	boolean valFlg = false;
		
		try{
	    	
	    	DecimalFormat coodDec = new DecimalFormat("0.000000");
	    	
	    	double convedVal =  Utils.convertStringToDouble(mEditCoodinateTxt.getText().toString());
			mDCoodinateStr = coodDec.format(convedVal);
	    	
	    	valFlg = true;
		}
		catch(Throwable ta){
		}
		
        return valFlg;
    }


 

}
