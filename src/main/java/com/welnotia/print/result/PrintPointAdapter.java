/*
 * Adapter listing print points (stores) for a CanInScrollviewListView. Each row shows name,
 * distance and address, plus actions to route on a map, dial the store, or open the store detail
 * page. The outer go and call layouts forward taps to their inner buttons with performClick, so
 * each action has one handler.
 */
package com.welnotia.print.result;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.process.StoreBean;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.widget.CanInScrollviewListView;

import java.util.List;

public class PrintPointAdapter extends CanInScrollviewListView.Adapter {
	private Context context;
	private List<StoreBean> stores;
	private int type;

	public PrintPointAdapter(Context context, int type, List<StoreBean> stores) {
		this.context = context;
		this.stores = stores;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return stores != null ? stores.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the empty case is guarded; an out-of-range position still throws from List.get.
		return stores != null && stores.size() > 0 ? stores.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row.
		final View itemView = LayoutInflater.from(context).inflate(
				R.layout.adapter_print_point_list_item, null);
		((TextView) itemView.findViewById(R.id.title)).setText(stores.get(
				position).name);
		((TextView) itemView.findViewById(R.id.distance))
				.setText(BaseUtils.formatDistance(stores.get(position).distanceF));
		((TextView) itemView.findViewById(R.id.des))
				.setText(stores.get(position).address);
		// Each of the six listed types hides the price block; any other type leaves it as the
		// layout defines it.
		switch (type) {
		case ActivityResult.TYPE_GET_FIRST_SWIP:
		case ActivityResult.TYPE_PAY:
			itemView.findViewById(R.id.price_layout).setVisibility(View.GONE);
			break;
		case ActivityResult.TYPE_GET_PAYED:
		case ActivityResult.TYPE_ORDER_SELECTED:
			itemView.findViewById(R.id.price_layout).setVisibility(View.GONE);
			break;
		case ActivityResult.TYPE_GET_NOPAY:
		case ActivityResult.TYPE_ORDER_NOSELECT:
			itemView.findViewById(R.id.price_layout).setVisibility(View.GONE);
			break;
		}
		itemView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coordinates and name are read from the list at tap time, using the row's
				// captured position.
				context.startActivity(new Intent(context,
						MapRouteActivity.class)
						.putExtra("lat",
								stores.get(position).latF)
						.putExtra("lng",
								stores.get(position).lngF)
						.putExtra("name",
								stores.get(position).name));
			}
		});
		itemView.findViewById(R.id.call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtils.dial(context, stores.get(position).phone);
					}
				});
		itemView.findViewById(R.id.go_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwarding through performClick keeps the map launch in one listener.
				itemView.findViewById(R.id.go).performClick();
			}
		});
		itemView.findViewById(R.id.call_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemView.findViewById(R.id.call).performClick();
			}
		});
		// A tap elsewhere on the row opens the store detail, keyed by the store id.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						PrintAddrDetailActivity.class)
						.putExtra("print_id", stores.get(position).id));
			}
		});
		return itemView;
	}

}
