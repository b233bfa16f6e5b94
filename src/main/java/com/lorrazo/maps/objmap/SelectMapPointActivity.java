package com.lorrazo.maps.objmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the map SDK's point picker: the map renderer is not rebuilt. A plain screen where
 * a point is entered; it returns RESULT_OK with double extras "x" (longitude) and "y" (latitude).
 * Extra "title" sets the title.
 */
public class SelectMapPointActivity extends Activity {
	EditText xInput;
	EditText yInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		xInput = numberInput("经度");
		yInput = numberInput("纬度");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(v -> returnPoint());
		root.addView(xInput);
		root.addView(yInput);
		root.addView(ok);
		setContentView(root);
	}

	private EditText numberInput(String hint) {
		EditText e = new EditText(this);
		e.setHint(hint);
		e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		return e;
	}

	void returnPoint() {
		try {
			double x = Double.parseDouble(xInput.getText().toString().trim());
			double y = Double.parseDouble(yInput.getText().toString().trim());
			setResult(RESULT_OK, new Intent().putExtra("x", x).putExtra("y", y));
			finish();
		} catch (NumberFormatException e) {
			xInput.setError("请输入经纬度");
		}
	}
}
