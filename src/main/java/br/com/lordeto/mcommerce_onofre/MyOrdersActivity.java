/*
 * Lists the logged-in customer's orders, which OrderDAO.getMyOrders fetches in a background task.
 * The task starts in onCreate and is cancelled in onDestroy if it is still pending or running.
 * Each row and its boleto button carry their Order as tag. Tapping a row fetches the full order
 * with GetOrderTask, stores it as the session's current order and opens OrderEndedActivity. The
 * boleto button asks the server to send that order's boleto again.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Order;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

/**
 * Lists the customer's orders, newest first. A row opens the order's detail (OrderEndedActivity,
 * caller "M"); rows with a boleto can have it sent again.
 */
public class MyOrdersActivity extends BaseActivity
{
	ShoppingSession shoppingSession;
	private ArrayAdapter<Order> listAdapter;
	private ProgressBar progressBar;
	/**
	 * Kept so onDestroy can cancel the load if the screen is closed before it finishes.
	 */
	private MyOrdersTask myOrdersTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_azul);
		((TextView)findViewById(R.id.title)).setText("Meus Pedidos");

		shoppingSession = (ShoppingSession)getApplicationContext();
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// The adapter starts empty; MyOrdersTask adds the orders when they arrive.
		listAdapter = new MyOrdersArrayAdapter(this);
		((ListView)findViewById(R.id.mainListView)).setAdapter(listAdapter);

		myOrdersTask = new MyOrdersTask();
		myOrdersTask.execute();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the result never
		// touches the adapter or views of a destroyed screen.
		if (myOrdersTask.getStatus() == AsyncTask.Status.PENDING || myOrdersTask.getStatus() == AsyncTask.Status.RUNNING)
			myOrdersTask.cancel(true);
	}

	/**
	 * Only the order number of the tagged row is used; the full order with its items comes from
	 * the server.
	 */
	public void orderDetail(View v)
	{
		new GetOrderTask().execute((Order)v.getTag());
	}

	public void sendBoleto(View v)
	{
		new SendBoletoTask().execute((Order)v.getTag());
	}

	private class MyOrdersArrayAdapter extends ArrayAdapter<Order>
	{
		private final Context context;

		public MyOrdersArrayAdapter(Context context)
		{
			super(context, R.layout.my_orders_row);
			this.context = context;
		}

		/**
		 * Rows are recycled through convertView, so every view, including the boleto button's
		 * visibility and tag, is set again for each position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
				rowView = LayoutInflater.from(context).inflate(R.layout.my_orders_row, parent, false);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			Order order = getItem(position);
			rowView.setTag(order);

			TextView orderNumber = (TextView)rowView.findViewById(R.id.orderNumber);
			orderNumber.setTypeface(tf);
			orderNumber.setText(order.getOrderNum());
			((TextView)rowView.findViewById(R.id.orderStatus)).setText(order.getOrderStatus());
			((TextView)rowView.findViewById(R.id.orderDate)).setText(order.getOrderDate());

			View sendBoleto = rowView.findViewById(R.id.sendBoleto);
			sendBoleto.setTag(order);
			// The boleto button shows only when orderBoleto is neither null nor empty.
			sendBoleto.setVisibility(order.getOrderBoleto() != null && !order.getOrderBoleto().equals("") ? View.VISIBLE : View.GONE);
			return rowView;
		}
	}

	private class MyOrdersTask extends AsyncTask<String, Void, ArrayList<Order>>
	{
		private OrderDAO orderDAO = new OrderDAO(shoppingSession);

		@Override
		protected ArrayList<Order> doInBackground(String... params)
		{
			return orderDAO.getMyOrders();
		}

		@Override
		protected void onPostExecute(ArrayList<Order> orders)
		{
			progressBar.setVisibility(View.GONE);
			// A null list means the load failed, and the DAO's error message is shown. An empty
			// list is a success and only tells the customer there are no orders.
			if (orders == null)
			{
				Utils.showMessage(MyOrdersActivity.this, orderDAO.getErrorMsg(), MyOrdersActivity.this);
			}
			else if (orders.size() > 0)
			{
				for (Order order : orders)
					listAdapter.add(order);
			}
			else
			{
				Utils.showMessage(MyOrdersActivity.this, "Nenhum pedido encontrado");
			}
		}
	}

	/**
	 * Loads the full order by number. On success it becomes the session's current order, which
	 * OrderEndedActivity reads in onCreate, so setCurrentOrder must run before startActivity.
	 */
	private class GetOrderTask extends AsyncTask<Order, Void, Order>
	{
		private ProgressDialog progressDialog = null;
		private OrderDAO orderDAO = new OrderDAO(shoppingSession);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MyOrdersActivity.this, "", "Processando", true);
		}

		@Override
		protected Order doInBackground(Order... order)
		{
			return orderDAO.getOrder(order[0].getOrderNum());
		}

		@Override
		protected void onPostExecute(Order result)
		{
			progressDialog.cancel();
			if (result != null)
			{
				shoppingSession.setCurrentOrder(result);
				Intent i = new Intent(MyOrdersActivity.this, OrderEndedActivity.class);
				// Any caller value other than "N" hides the new-order greeting on the detail
				// screen.
				i.putExtra("caller", "M");
				startActivity(i);
			}
			else
			{
				Utils.showMessage(MyOrdersActivity.this, orderDAO.getErrorMsg());
			}
		}
	}

	/**
	 * Asks the server to resend the boleto of the tagged order, behind a modal dialog.
	 */
	private class SendBoletoTask extends AsyncTask<Order, Void, String>
	{
		private ProgressDialog progressDialog = null;
		private OrderDAO orderDAO = new OrderDAO(shoppingSession);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MyOrdersActivity.this, "", "Processando", true);
		}

		@Override
		protected String doInBackground(Order... order)
		{
			return orderDAO.sendBoleto(order[0].getOrderNum());
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.cancel();
			// sendBoleto returns "OK", the server's message, or null when the call failed.
			if (result == null)
				Utils.showMessage(MyOrdersActivity.this, orderDAO.getErrorMsg());
			else if (result.equals("OK"))
				Utils.showMessage(MyOrdersActivity.this, "O boleto foi reenviado para o seu e-mail.");
			else
				Utils.showMessage(MyOrdersActivity.this, result);
		}
	}
}
