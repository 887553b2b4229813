/*
 * Shows a two-wheel picker whose choice goes back to the calling screen through setResult. With a
 * "dependentArray" extra, the first wheel lists the map's keys in sorted order. The second wheel
 * lists the values for the selected key and is refreshed when the first wheel changes. Without it,
 * both wheels show the fixed "array1" and "array2" extras. An optional "widthPicker1" splits 310
 * dp between the two wheels. Confirm returns the caller's "position" with the two choices, joined
 * by "/" and also separately; cancel returns RESULT_CANCELED.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PickerActivity extends BaseActivity
{
	String[] array1;
	String[] array2;
	WheelView picker1;
	WheelView picker2;
	
	/**
	 * Stays null in fixed-array mode. updateArray is called only from listeners that are
	 * registered in dependent mode.
	 */
	HashMap<String, ArrayList<String>> dependentArray = null;
	/**
	 * True while the first wheel is being dragged, so that the second wheel is refreshed once at
	 * the end instead of at every step.
	 */
	private boolean scrolling = false;

    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.picker);
       
       if (getIntent().hasExtra("dependentArray"))
       {
	        dependentArray = (HashMap<String, ArrayList<String>>)getIntent().
	        		getSerializableExtra("dependentArray");
	        
	   	    Set<String> set = dependentArray.keySet();
	   	    array1 = set.toArray(new String[dependentArray.size()]);
	   	    // HashMap has no fixed key order, so the keys are sorted; first-wheel index i always
	   	    // means array1[i].
	   	    Arrays.sort(array1);
	        
	        // The second wheel starts with the values of the first key, which matches the first
	        // wheel's starting item 0.
	        array2 = dependentArray.get(array1[0]).
	        		toArray(new String[dependentArray.get(array1[0]).size()]);
       }
       else
       {
	        array1 = getIntent().getStringArrayExtra("array1");
	        array2 = getIntent().getStringArrayExtra("array2");
       }
        
		picker1 = (WheelView)findViewById(R.id.picker1);
		picker1.setViewAdapter(new WheelArrayAdapter(this, array1, 0));
		
		picker2 = (WheelView)findViewById(R.id.picker2);
		picker2.setViewAdapter(new WheelArrayAdapter(this, array2, 0));
		
		if (getIntent().hasExtra("widthPicker1"))
		{
			// Density converts dp to pixels, and adding 0.5 rounds to the nearest pixel. At
			// density 2.0, widthPicker1 = 100 gives 200 px, and the second wheel gets 210 dp, or
			// 420 px.
			float scale = getResources().getDisplayMetrics().density;
			
			Integer widthPicker1 = getIntent().getIntExtra("widthPicker1", 0);
			Integer widthPicker2 = 310 - widthPicker1;
			
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams((int)((widthPicker1*scale) + 0.5f), LinearLayout.LayoutParams.FILL_PARENT); 
			picker1.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams layoutParams2 = 
					new LinearLayout.LayoutParams((int)((widthPicker2*scale) + 0.5f), LinearLayout.LayoutParams.FILL_PARENT); 
			picker2.setLayoutParams(layoutParams2);
		}
		
        if (getIntent().hasExtra("dependentArray"))
		{
			picker1.addChangingListener(new OnWheelChangedListener()
			{
				public void onChanged(WheelView wheel, int oldValue, int newValue)
				{
					// Changes that happen during a drag are skipped; other changes refresh the
					// second wheel at once.
					if (!scrolling)
		                updateArray (newValue);
	            }
	        });
			
			picker1.addScrollingListener(new OnWheelScrollListener()
			{   
				public void onScrollingStarted(WheelView wheel)
	            {
		           scrolling = true;
	            }
	            
	            public void onScrollingFinished(WheelView wheel)
	            {
	            	scrolling = false;
	            	// Once a drag ends, the second wheel is refreshed for the item the first wheel
	            	// stopped on.
	            	updateArray (wheel.getCurrentItem());
	            }
			});
		}
    }
    
    public void updateArray (int newValue)
    {
		// Rebuilds the second wheel from the values stored under the key at newValue in the sorted
		// key array.
		array2 = dependentArray.get(array1[newValue]).
						toArray(new String[dependentArray.get(array1[newValue]).size()]);
        picker2.setViewAdapter(new WheelArrayAdapter(this, array2, 0));
    }
    
    public void confirmClick(View v)
    {
    	ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    	selectedIndexes.add(picker1.getCurrentItem());
    	selectedIndexes.add(picker2.getCurrentItem());
    	// Choices "A" and "B" are returned as "A/B" and also as the separate extras below.
    	String choiceSelected = array1[picker1.getCurrentItem()] + "/" + 
							array2[picker2.getCurrentItem()];
    	String choiceSelected1 = array1[picker1.getCurrentItem()];
		String choiceSelected2 = array2[picker2.getCurrentItem()];
    	
    	Intent returnIntent = new Intent();
    	// The caller's field position is echoed back, or -1 if none was given, so the caller knows
    	// which field to update.
    	returnIntent.putExtra("position", getIntent().getIntExtra("position", -1));
    	returnIntent.putExtra("choiceSelected", choiceSelected);
    	returnIntent.putExtra("choiceSelected1", choiceSelected1);
    	returnIntent.putExtra("choiceSelected2", choiceSelected2);
    	setResult(RESULT_OK,returnIntent);
    	finish();
    }
    
    public void cancelClick(View v)
    {
    	Intent returnIntent = new Intent();
    	setResult(RESULT_CANCELED, returnIntent);
    	finish();        
    }
    
    /**
     * Shows each wheel item in sans-serif at size 16; currentItem records the index most recently
     * asked for.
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
