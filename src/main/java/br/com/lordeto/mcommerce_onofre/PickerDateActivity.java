/*
 * Date picker with three wheels whose labels come from string arrays filled in onCreate.
 * confirmClick looks each wheel's current index up in those same arrays to build the result, so
 * each array must match its adapter in length and order.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Day/month/year wheels; returns the date as "dd/MM/yyyy" in selectedDate, with the caller's
 * "position" echoed back.
 */
public class PickerDateActivity extends BaseActivity
{
	String[] days = new String[31];
	String[] months = new String[12];
	// The current year first, then back 100 years (birth dates).
	String[] years = new String[101];
	WheelView pickerDay;
	WheelView pickerMonth;
	WheelView pickerYear;

    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.picker_date);

       // Days 1 to 31 and months 1 to 12 become two-digit strings; for example, 5 becomes "05".
       for (int i = 0; i < days.length; i++)
    	   days[i] = String.format("%02d", i + 1);
       for (int i = 0; i < months.length; i++)
    	   months[i] = String.format("%02d", i + 1);
       int currentYear = Calendar.getInstance().get(Calendar.YEAR);
       // Index 0 is the current year and index 100 is 100 years earlier, so a current year Y gives
       // the labels Y down to Y-100.
       for (int i = 0; i < years.length; i++)
    	   years[i] = String.valueOf(currentYear - i);

       pickerDay = (WheelView)findViewById(R.id.day);
       pickerDay.setViewAdapter(new WheelArrayAdapter(this, days));
       pickerMonth = (WheelView)findViewById(R.id.month);
       pickerMonth.setViewAdapter(new WheelArrayAdapter(this, months));
       pickerYear = (WheelView)findViewById(R.id.year);
       pickerYear.setViewAdapter(new WheelArrayAdapter(this, years));
    }
    
    public void confirmClick(View v)
    {
    	// Each part is the label at the wheel's index; for example, indices 4, 0 and 1 give
    	// "05/01/" followed by last year.
    	String selectedDate = days[pickerDay.getCurrentItem()] + "/" + months[pickerMonth.getCurrentItem()] + "/" +
    			years[pickerYear.getCurrentItem()];
    	Intent returnIntent = new Intent();
    	// The caller's position comes back untouched, or -1 if it sent none, so the caller knows
    	// which field to fill.
    	returnIntent.putExtra("position", getIntent().getIntExtra("position", -1));
    	returnIntent.putExtra("selectedDate", selectedDate);
    	setResult(RESULT_OK, returnIntent);
    	finish();
    }
    
    public void cancelClick(View v)
    {
    	setResult(RESULT_CANCELED, new Intent());
    	finish();        
    }
    
    /**
     * Wheel items use a 16sp sans-serif font, as in PickerActivity.
     */
    private class WheelArrayAdapter extends ArrayWheelAdapter<String>
    {
        public WheelArrayAdapter(Context context, String[] items)
        {
            super(context, items);
        }
        
        /**
         * Applied to each item view the wheel creates, after the base class has styled it.
         */
        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
            view.setTextSize(16);
        }
    }
}
