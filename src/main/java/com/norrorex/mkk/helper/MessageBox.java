/*
 * Shows a dialog-style screen whose header, text and button labels all come from the starting
 * Intent's extras, each view set in the RobotoCondensed-Regular asset font at 16dp. Tamam returns
 * RESULT_OK carrying the received "refObject" extra back to the caller. Vazgec leaves as Back
 * does, or is hidden when "vazgecGoster" is false.
 */
package com.norrorex.mkk.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrorex.ls.R;

public class MessageBox extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView; called after content is added,
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_box);
		
		TextView txHeader = (TextView)findViewById(R.id.txHeader);
		TextView txText = (TextView)findViewById(R.id.txText);
		Button btnVazgec = (Button)findViewById(R.id.btnVazgec);
		Button btnTamam = (Button)findViewById(R.id.btnTamam);
		
		Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");

		txHeader.setTypeface(tf);
		txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		
		txText.setTypeface(tf);
		txText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		
		btnVazgec.setTypeface(tf);
		btnVazgec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		btnTamam.setTypeface(tf);
		btnTamam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		
		final String header = getIntent().getStringExtra("header");
		final String text = getIntent().getStringExtra("text");
		final String bTamamText = getIntent().getStringExtra("bTamamText");
		final String bVazgecText = getIntent().getStringExtra("bVazgecText");
		// Missing extra defaults to true, so the cancel button shows unless the caller passes
		// false.
		final boolean vazgecGoster = getIntent().getBooleanExtra("vazgecGoster", true);
		final String refObject = getIntent().getStringExtra("refObject");
		
		txHeader.setText(header);
		txText.setText(text);
		btnTamam.setText(bTamamText);
		btnVazgec.setText(bVazgecText);
		
		if(!vazgecGoster)
			btnVazgec.setVisibility(View.GONE);
		
		btnTamam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets the same "refObject" string it sent; a null one is put back as
				// null.
				Intent data = new Intent();
				data.putExtra("refObject", refObject);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		btnVazgec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes the activity without setting a result, so the caller receives
				// RESULT_CANCELED and no data.
				onBackPressed();
			}
		});
	}
}
