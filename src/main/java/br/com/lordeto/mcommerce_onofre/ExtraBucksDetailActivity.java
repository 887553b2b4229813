/*
 * Shows the static extra-money detail screen with its top bar title and icon. showRegulamento
 * opens ExtraBucksRegrasActivity, passing the rules document address in the "regras" extra.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ExtraBucksDetailActivity extends BaseActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_bucks_detail);

		// update bar top
        ((TextView)findViewById(R.id.title)).setText("  Dinheiro Extra");
		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);
    }

	/**
	 * Started from the clicked view; the receiving activity reads the address from the "regras"
	 * extra.
	 */
	public void showRegulamento(View v)
	{
		Intent i = new Intent(this, ExtraBucksRegrasActivity.class);
		i.putExtra("regras", "http://www.loja.example/backoffice/uploads/ExtraBucks/regulamento_dinheiro_extra.pdf");
		startActivity(i); 
	}
}
