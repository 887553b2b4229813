/*
 * Lets the user schedule medication reminders and keeps them across launches. On open, AvisosTask
 * reads the saved list from a private file, keeps only future doses sorted by time, and then
 * reveals the screen. gravarItem validates name, start time, number of days and doses per day,
 * creates one Dose per dose with an alarm each, saves, and refreshes the list. removeItem cancels
 * one dose's alarm and drops it. dosesArray is the shared list behind the adapter and the file,
 * and lastCod supplies each dose's code, which is also its alarm's request code.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Dose;
import br.com.lordeto.mcommerce_onofre.others.TimeAlarm;
import br.com.lordeto.mcommerce_onofre.others.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AvisosActivity extends BaseActivity {

	/**
	 * Filled by AvisosTask, extended by gravarItem and shortened by removeItem; adapter positions
	 * match its indexes.
	 */
	ArrayList<Dose> dosesArray;
	
	private AvisosTask avisosTask;
	
	EditText horaInicial;
	EditText totalDias;
	EditText nomeMedicamento;
	ScrollView tela;
	ProgressBar progressBar;
	
	/**
	 * Set by clickButtonQtd; 0 means no choice yet and makes gravarItem refuse to save.
	 */
	int qtdDia = 0;
	/**
	 * Highest dose code seen. New doses take the next value, so alarm request codes stay distinct.
	 */
	int lastCod = 0;
	
	private ListView mainListView ;
	private ArrayAdapter<Dose> listAdapter ;
	/**
	 * Private app file holding the serialized ArrayList of Dose.
	 */
	public static final String FILE_NAME = "AvisosFile";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos);
		
		tela = (ScrollView) findViewById(R.id.tela);	
		// Kept hidden behind the progress bar until AvisosTask.onPostExecute swaps them.
		tela.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
	    horaInicial  = (EditText)findViewById(R.id.editHoraInicial);
	    totalDias  = (EditText)findViewById(R.id.editTotalDias);
		
		final ImageButton imageButton = (ImageButton)findViewById(R.id.top_img);
		imageButton.setImageResource(R.drawable.nav_top_azul);

		//top title
		final TextView title = (TextView)findViewById(R.id.title);
		title.setText("Avisos");
		
		// Find the ListView resource. 
		mainListView = (ListView) findViewById( R.id.avisosListView );
	  
		// Create the adapter for the doses list.
		listAdapter = new AvisosArrayAdapter(this);
		  
		// Set the ArrayAdapter as the ListView's adapter.
		mainListView.setAdapter( listAdapter );
	       
		dosesArray = new ArrayList<Dose>();
		avisosTask = new AvisosTask();
		avisosTask.execute();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling with true stops onPostExecute from running on a destroyed screen.
        if (avisosTask.getStatus() == AsyncTask.Status.PENDING || avisosTask.getStatus() == AsyncTask.Status.RUNNING) {
        	avisosTask.cancel(true);
        }
    }
    
	
	/**
	 * Rebuilds the adapter from dosesArray so row positions equal list indexes, which removeItem
	 * relies on.
	 */
	private void updateList(){
		listAdapter.clear();
		for (Dose dose : dosesArray) {
			listAdapter.add(dose);
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The button's tag is the doses-per-day value, e.g. tag "3" sets qtdDia to 3. Siblings whose
	 * class is exactly Button are deselected, so only one stays marked.
	 */
	public void clickButtonQtd(View v){
		String tag = (String) v.getTag();
		qtdDia = Integer.parseInt(tag);
		
		Button button = (Button) v;

		LinearLayout paiDosBotoes = (LinearLayout)v.getParent();
		for (int x=0; x < paiDosBotoes.getChildCount(); x++){
			View obj = paiDosBotoes.getChildAt(x);
			if ( obj.getClass() == Button.class ){
				Button b2 = (Button) obj;
				if ( !button.equals(b2) ){
					b2.setSelected(false);
					b2.setPressed(false);
				}
			}
		}

		button.setSelected(true);
		button.setPressed(true);
	}
	
	/**
	 * Position comes from the tag set in getView. The alarm is cancelled before the dose leaves
	 * the list, and the file is rewritten later in onStop. Any exception is printed and nothing
	 * further happens.
	 */
	public void removeItem(View v){
		int position = (Integer) v.getTag();
		try{
			Dose dose = dosesArray.get(position);
			removeNotification(dose);
			dosesArray.remove(position);
			updateList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void openPickerHoraInicial(View v){
		Intent i = new Intent(this, PickerActivity.class);
		// Hours 1 to 24 and minutes in quarter hours; request code 1 routes the answer to the
		// start-time field.
		String[] array1 = {"1","2","3","4","5","6","7","8","9","10","11","12",
						   "13","14","15","16","17","18","19","20","21","22","23","24"};
		i.putExtra("array1",array1);
		
		String[] array2 = {"00","15","30","45"};
		i.putExtra("array2",array2);
		
		startActivityForResult(i, 1);
	}
	
	public void openPickerTotalDias(View v){
		Intent i = new Intent(this, PickerOneActivity.class);
		// Days 1 to 30; request code 2 routes the answer to the total-days field.
		String[] array1 = {"1","2","3","4","5","6","7","8","9","10","11","12",
				   		   "13","14","15","16","17","18","19","20",
				   		   "21","22","23","24","25","26","27","28","29","30"};
		i.putExtra("array1",array1);
		
		startActivityForResult(i, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
            if(resultCode == RESULT_OK){
            	Log.v("picker", data.getStringExtra("choiceSelected1"));
            	Log.v("picker", data.getStringExtra("choiceSelected2"));
            	
            	// Joins the two choices as "H:MM", e.g. "8" and "30" give "8:30", the shape
            	// gravarItem splits on ':'.
            	this.horaInicial.setText( data.getStringExtra("choiceSelected1") + ":" + 
            							  data.getStringExtra("choiceSelected2") );
            }
        }else if(requestCode == 2){
        	if(resultCode == RESULT_OK){
            	Log.v("picker", data.getStringExtra("choiceSelected1"));            	
            	this.totalDias.setText( data.getStringExtra("choiceSelected1") );
            }
        }
	}
	
	
	public void gravarItem(View v){
		int error = 0;
		// Every empty input sets the flag, so all of them are checked before the single message is
		// shown.
		nomeMedicamento = (EditText)findViewById(R.id.editNomeMedicamento);
		
		if ( nomeMedicamento.getText() == null || nomeMedicamento.getText().toString().equals("") ){
			error = 1;
		}

		int horaInicialInt = 0;
		int minutoInicialInt = 0;
		if ( horaInicial.getText() == null || horaInicial.getText().toString().equals("") ){
			error = 1;
		}else{
			// "8:30" splits into hour 8 and minute 30.
			String[] hora = horaInicial.getText().toString().split("\\:") ;
			horaInicialInt = Integer.parseInt(hora[0]);
			minutoInicialInt = Integer.parseInt(hora[1]);
		}

		if ( totalDias.getText() == null || totalDias.getText().toString().equals("") ){
			error = 1;
		}
		
		if ( qtdDia == 0 ){
			error = 1;
		}
		
		if ( error == 0 ){
			Date date = new Date();
			Calendar agora = Calendar.getInstance();
			agora.setTime(date);
			
			Calendar horaInicialCal = Calendar.getInstance();
			// Today at the chosen hour and minute; seconds keep their current value. Hour 24 rolls
			// over to midnight of the next day because Calendar is lenient.
			horaInicialCal.set( agora.get(Calendar.YEAR),
								agora.get(Calendar.MONTH),
								agora.get(Calendar.DAY_OF_MONTH),
								horaInicialInt, //hora
								minutoInicialInt); //minuto
			
			// A time already past today moves to tomorrow: at 14:00, a choice of 8:30 starts
			// tomorrow at 8:30.
			if ( horaInicialCal.before(agora) ){
				horaInicialCal.add(Calendar.HOUR, 24);
			}
			
			
			// For example, 3 per day for 5 days gives 15 doses, 480 minutes apart; 5 per day gives
			// 288 minutes apart, so each day holds the doses asked for.
			int totalDoses =  qtdDia * Integer.parseInt( totalDias.getText().toString() );
			for( int x=0; x < totalDoses; x++ ){
				Dose dose  = new Dose();
				
				// Incrementing before use makes the first new code lastCod + 1.
				lastCod++;
				dose.setDoseCod(lastCod);
				dose.setDoseDescricao( nomeMedicamento.getText().toString() );
				dose.setDoseQtdDia( qtdDia );

				// The first dose sits at the start time, and each later dose comes one interval
				// after the previous one.
				if ( x > 0 ){
					horaInicialCal.add(Calendar.MINUTE, (24 * 60) / qtdDia );
				}
				
				
				dose.setDoseData( horaInicialCal.getTime() );
				dosesArray.add(dose);

				
				createScheduledNotification(dose);
			}
			
			// Saved right after scheduling, and again in onStop once the saved doses have loaded.
			save();
			
			updateList();
			// Hides the keyboard that was open for the name field.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nomeMedicamento.getWindowToken(), 0);
			
		}else{
			Utils.showMessage(this, "Favor preencher todos os campos!");
		}
	}
	  
	
	private void save(){
		writeObjectToFile(getApplicationContext(), dosesArray, FILE_NAME);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();

		// Until AvisosTask has finished, dosesArray holds only part of the file, if any of it.
		if (avisosTask.getStatus() == AsyncTask.Status.FINISHED)
			save();
	}
	
	/**
	 * Replaces the whole file each time. sync forces the bytes to disk before close, and closing
	 * the object stream closes the file stream under it. An IOException is only logged.
	 */
	public void writeObjectToFile(Context context, Object object, String filename) {
		    
			FileOutputStream fileOut;
			ObjectOutputStream objectOut = null;
	        try {
	            fileOut = context.openFileOutput(filename, MODE_PRIVATE);
	            objectOut = new ObjectOutputStream(fileOut);
	            objectOut.writeObject(object);
	            fileOut.getFD().sync();

	        } catch (IOException e) {
	        	Log.v("AvisosActivity Erro", e.getMessage());
	            e.printStackTrace();
	        } finally {
	            if (objectOut != null) {
	                try {
	                    objectOut.close();
	                } catch (IOException e) {
	                	Log.v("AvisosActivity Erro", e.getMessage());
	                }
	            }
			
		}
	}
		
	/**
	 * Returns null when the file does not exist yet, cannot be read, or holds an unknown class.
	 * Closes the object stream, or only the file stream if the wrapper was never built.
	 */
	public Object readObjectFromFile(Context context, String filename) {
		    ObjectInputStream objectIn = null;
		    FileInputStream fileIn = null;
		    Object object = null;
	        try {
	            fileIn = context.getApplicationContext().openFileInput(filename);
	            objectIn = new ObjectInputStream(fileIn);
	            object = objectIn.readObject();
	        } catch (FileNotFoundException e) {
	        	Log.v("AvisosActivity Erro", e.getMessage());
	            return null;
	        } catch (IOException e) {
	        	Log.v("AvisosActivity Erro", String.valueOf(e.getMessage()));
	            return null;
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	            return null;
	        } finally {
	            if (objectIn != null) {
	                try {
	                    objectIn.close();
	                } catch (IOException e) {
	                	Log.v("AvisosActivity Erro", e.getMessage());
	                }
	            } else if (fileIn != null) {
	                try {
	                    fileIn.close();
	                } catch (IOException e) {
	                	Log.v("AvisosActivity Erro", e.getMessage());
	                }
	            }
	        }
	        
			
		    return object;
	}
	
	/**
	 * Sets a wake-up alarm at the dose time that broadcasts to TimeAlarm with the description.
	 * Using the dose code as request code keeps each dose's PendingIntent separate, and
	 * FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
	 */
	private void createScheduledNotification(Dose dose){
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime( dose.getDoseData() );
		  
		 AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(getBaseContext().ALARM_SERVICE);
		 int id = dose.getDoseCod();
		  
		 Intent alarmIntent = new Intent(this, TimeAlarm.class); 
		 alarmIntent.putExtra("DESCRICAO",dose.getDoseDescricao());
		 PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);		
	}
	
	/**
	 * Rebuilds a PendingIntent with the same target and request code. Intent matching ignores
	 * extras, so it matches the scheduled one without DESCRICAO, and it is cancelled both itself
	 * and in AlarmManager.
	 */
	private void removeNotification(Dose dose){
		Calendar calendar = Calendar.getInstance();
		 calendar.setTime( dose.getDoseData() );
		  
		 AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(getBaseContext().ALARM_SERVICE);
		 int id = dose.getDoseCod();
		  
		 Intent alarmIntent = new Intent(this, TimeAlarm.class); 		
		 PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 pIntent.cancel();
		 am.cancel(pIntent);
	}
	
	private class AvisosTask extends AsyncTask<String, Void, String> {
		 @Override
	        protected String doInBackground(String... params) {
			
			 // Raises lastCod over every saved dose, past ones too, so expired codes are not
			 // reused. Only doses still in the future enter dosesArray, so past ones drop out of
			 // the file at the next save.
			 ArrayList<Dose> dosesArrayTmp = (ArrayList<Dose>) readObjectFromFile(getApplicationContext(), FILE_NAME);
			 if (dosesArrayTmp != null){
				 Date date = new Date();
				 for (Dose dose : dosesArrayTmp ) {
					 if ( dose.getDoseCod() > lastCod ) {
						 lastCod = dose.getDoseCod();						 
					 }
					 
					 if ( dose.getDoseData().after(date) ){
						 dosesArray.add(dose);
					 }
				 }
		   
				 if ( dosesArray != null && dosesArray.isEmpty() == false ){
					 // Orders by dose time, earliest first.
					 Collections.sort(dosesArray, new Comparator<Dose>() {
						 public int compare(Dose s1, Dose s2) {
							 return s1.getDoseData().compareTo(s2.getDoseData());
						 }});
				 }
			 }
			 
	         return "";
		 }
	        
	        @Override
	        protected void onPostExecute(String result) {
	        	// Reveals the form and list only once loading is done.
	        	tela.setVisibility(View.VISIBLE);
	        	progressBar.setVisibility(View.GONE);
				updateList();	        	
	        }		
	}
	
	/**
	 * Fills each row from a Dose and tags the remove button with the row's position.
	 */
	private class AvisosArrayAdapter extends ArrayAdapter<Dose>{
		private final Context context;
		public AvisosArrayAdapter(Context context) {
			super(context, R.layout.avisos_row);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Reuses a recycled row when the list offers one and inflates a new one otherwise.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.avisos_row, parent, false);
			}
	  
			Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			
			Dose dose = getItem(position);
			TextView nomeMedicamento = (TextView) rowView.findViewById(R.id.nome_medicamento);
			nomeMedicamento.setText( dose.getDoseDescricao() );
			
			TextView data = (TextView) rowView.findViewById(R.id.data);
			// Day/month/year with 24-hour time.
			SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
			data.setText ( ft.format(dose.getDoseData()) );
			
			TextView qtd = (TextView) rowView.findViewById(R.id.qtd_doses_dia);
			// Doses per day are written only when positive.
			if ( dose.getDoseQtdDia() > 0 ){
				qtd.setText( String.valueOf(dose.getDoseQtdDia()) );
			}
			
			ImageButton remove = (ImageButton) rowView.findViewById(R.id.btnRemover);
			// removeItem reads this tag to find the dose to delete.
			remove.setTag( Integer.valueOf(position) );
			return rowView;
		}
	  
	}

}
