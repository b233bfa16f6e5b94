package com.lorrazo.bus.busline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

/** Line search screen, opened from the main menu (type busline). */
public class BusLineQueryActivity extends Activity implements View.OnClickListener {
	EditText lineInput;
	Button queryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		lineInput = new EditText(this);
		lineInput.setSingleLine(true);
		lineInput.setHint("请输入线路名称");
		queryButton = new Button(this);
		queryButton.setText("查询");
		queryButton.setOnClickListener(this);
		root.addView(lineInput);
		root.addView(queryButton);
		setContentView(root);
	}

	public void onClick(View view) {
		// The input is not checked, so an empty name still opens the result screen.
		UserApp.openUrl(this, view, "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName="
				+ ValueEncoder.urlEncode(lineInput.getText().toString().trim()));
	}
}
