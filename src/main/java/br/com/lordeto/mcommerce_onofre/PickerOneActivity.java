/*
 * Shows a single-wheel picker over the "array1" extra. Confirm returns the selected string as
 * "choiceSelected1" with RESULT_OK, and cancel returns RESULT_CANCELED. Unlike PickerActivity, it
 * echoes no "position" back.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PickerOneActivity extends Activity
{
	String[] array1;
	WheelView picker1;

    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.picker_one);

       array1 = getIntent().getStringArrayExtra("array1");
        
		picker1 = (WheelView)findViewById(R.id.picker1);
		picker1.setViewAdapter(new WheelArrayAdapter(this, array1, 0));
    }
    
    public void confirmClick(View v)
    {
    	// The wheel's current index is mapped back to its string through array1, which is in the
    	// same order as the wheel.
    	String choiceSelected1 = array1[picker1.getCurrentItem()];
    	
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("choiceSelected1", choiceSelected1);
    	setResult(RESULT_OK, returnIntent);
    	finish();
    }
    
    public void cancelClick(View v)
    {
    	Intent returnIntent = new Intent();
    	setResult(RESULT_CANCELED, returnIntent);
    	finish();        
    }
    
    /**
     * Styles wheel items in sans-serif at size 16, the same way PickerActivity's adapter does.
     */
    private class WheelArrayAdapter extends ArrayWheelAdapter<String>
    {
    	int currentItem;
    	int currentValue;
    
        public WheelArrayAdapter(Context context, String[] items, int current)
        {
            super(context, items);
            currentValue = current;
        }
        
        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
            view.setTextSize(16);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            currentItem = index;
        	return super.getItem(index, cachedView, parent);
        }
    }
}
