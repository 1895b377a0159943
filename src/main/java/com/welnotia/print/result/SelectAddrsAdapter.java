/*
 * Adapter for the store selection list, built on BaseAdapter2's hooks. createItem inflates a row,
 * initHolder caches the row's views in a ViewHolder, and setViewContent binds a StoreBean to them.
 * It offers the same route, call and detail actions as PrintPointAdapter. Every bind sets fresh
 * listeners that capture that store, so a holder bound to another store gets handlers for the new
 * one.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseAdapter2;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.process.StoreBean;
import com.welnotia.print.util.ImageUtils;

import java.util.List;

public class SelectAddrsAdapter extends BaseAdapter2 {
	
	public SelectAddrsAdapter(Context context, ListView listView, List list) {
		super(context, listView, list);
	}

	/**
	 * Holds the row's views, looked up once in createHolder and reused on each bind.
	 */
	public class ViewHolder {
		public TextView addressView;
		public TextView titleView;
		public TextView distanceView;
		public Button goButton, callButton;
		public View goLayout, callLayout;
		public View itemView;
	}
	
	/**
	 * The casts assume go and call are Buttons and des, title and distance are TextViews in the
	 * inflated layout; any other type throws ClassCastException.
	 */
	protected ViewHolder createHolder(View convertView) {
		final ViewHolder holder = new ViewHolder();
		holder.addressView = (TextView) convertView.findViewById(R.id.des);
		holder.titleView = (TextView) convertView.findViewById(R.id.title);
		holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
		holder.goButton = (Button) convertView.findViewById(R.id.go);
		holder.callButton = (Button) convertView.findViewById(R.id.call);
		holder.goLayout = convertView.findViewById(R.id.go_layout);
		holder.callLayout = convertView.findViewById(R.id.call_layout);
		holder.itemView = convertView;
		return holder;
	}
	
	@Override
	protected View createItem(int position) {
		return LayoutInflater.from(mContext).inflate(
				R.layout.adapter_select_addrs, null);
	}

	@Override
	protected Object initHolder(View convertView) {
		return createHolder(convertView);
	}

	/**
	 * Fills the texts and replaces all five click listeners with ones bound to this store.
	 */
	protected void bindHolder(final ViewHolder holder, final StoreBean store, final int position) {
		holder.titleView.setText(store.name);
		holder.distanceView.setText(BaseUtils.formatDistance(store.distanceF));
		holder.addressView.setText(store.address);
		holder.goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						MapRouteActivity.class)
						.putExtra("lat",
								store.latF)
						.putExtra("lng",
								store.lngF)
						.putExtra("name",
								store.name));
			}
		});
		holder.callButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtils.dial(mContext, store.phone);
					}
				});
		// The outer layouts delegate to the buttons, so each action lives in one listener.
		holder.goLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.goButton.performClick();
			}
		});
		holder.callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// View.findViewById matches the view itself when the ids are equal, so this clicks
				// callButton.
				holder.callButton.findViewById(R.id.call).performClick();
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						PrintAddrDetailActivity.class)
						.putExtra("print_id", store.id));
			}
		});
	}
	
	@Override
	protected void setViewContent(Object holderObj, Object item,
			int position) {
		// Assumes the list holds StoreBean items and that the holder came from initHolder.
		ViewHolder holder = (ViewHolder) holderObj;
		StoreBean store = (StoreBean) item;
		bindHolder(holder, store, position);
	}
}
