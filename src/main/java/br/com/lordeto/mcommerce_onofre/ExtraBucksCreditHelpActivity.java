/*
 * Shows the static extra-money help screen with its top bar title and icon. showRegulamento,
 * called with a clicked view, opens ExtraBucksRegrasActivity to display the rules document.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ExtraBucksCreditHelpActivity extends BaseActivity 
{
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.extra_bucks_credit_help);

		// update bar top
        ((TextView)findViewById(R.id.title)).setText("  Dinheiro Extra");
		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);
	}

	public void showRegulamento(View v)
	{
		// The document address goes in the "regras" extra, which ExtraBucksRegrasActivity reads.
		Intent i = new Intent(this, ExtraBucksRegrasActivity.class);
		i.putExtra("regras", "http://www.loja.example/backoffice/uploads/ExtraBucks/regulamento_dinheiro_extra.pdf");
		startActivity(i); 
	}
}
