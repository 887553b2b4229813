/*
 * A single-choice picker screen. The launching intent supplies a title, the option strings in
 * "values", the currently selected index in "selectedValue" and an opaque "position". The options
 * are shown in a list, and the row whose index equals selectedValue gets a checkmark. Tapping a
 * row returns RESULT_OK with the caller's "position" echoed back and the tapped index as
 * "choiceIndex", then closes the screen. The inner adapter reads the activity's selectedValue
 * field, so that one field drives both the drawn checkmark and the returned choice.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FormChoiceActivity extends BaseActivity {
	
	private ArrayAdapter<String> formAdapter;
	private ArrayList<String> values = new ArrayList<String>();
	private ListView formListView;
	/**
	 * -1 means no row is checked, since list positions start at 0.
	 */
	private Integer selectedValue = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.form_choice);		
		ImageButton menuImage = (ImageButton) findViewById(R.id.top_img);
		menuImage.setImageResource(R.drawable.nav_top_azul);
		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText(this.getIntent().getStringExtra("title"));
		selectedValue = this.getIntent().getIntExtra("selectedValue", -1);
		
		formListView = (ListView) findViewById(R.id.formListView);
		formAdapter = new FormArrayAdapter(this);
	    formListView.setAdapter(formAdapter);

		// The caller must supply the "values" extra, because the loop below iterates it directly.
		values = this.getIntent().getStringArrayListExtra("values");
		for (String value : values) {
			formAdapter.add(value);
		}
		formListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				formListViewClick(parent, view, position);
			}
		});
		
	}
	
	private void formListViewClick(AdapterView<?> parent, View rowView, Integer position) {
		// The field is updated before the redraw so that getView moves the checkmark to the tapped
		// row before the screen finishes.
		selectedValue = position;
		formAdapter.notifyDataSetChanged();
		Intent returnIntent = new Intent();
		// The caller's own "position" extra (or -1 if it is absent) is passed back unchanged, so
		// the result carries it alongside the chosen index.
		returnIntent.putExtra("position", this.getIntent().getIntExtra("position", -1));
		returnIntent.putExtra("choiceIndex", selectedValue);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	private class FormArrayAdapter extends ArrayAdapter<String> {
		
		private final Context context;
		public FormArrayAdapter(Context context) {
			super(context, R.layout.form_row2);
			this.context = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.form_row2, parent, false);
			}
			
			TextView labelField = (TextView) rowView.findViewById(R.id.labelField);
			labelField.setText(getItem(position));
			
			// Both branches set visibility because recycled rows keep whatever state they had
			// before. For example, with selectedValue 2 only row 2 is VISIBLE and every other row
			// is GONE.
			ImageView acessoryCheckmark = (ImageView) rowView.findViewById(R.id.acessoryCheckmark);
			if (position == selectedValue) acessoryCheckmark.setVisibility(ImageView.VISIBLE);
			else acessoryCheckmark.setVisibility(ImageView.GONE);
			
			return rowView;
		}
	}
}
