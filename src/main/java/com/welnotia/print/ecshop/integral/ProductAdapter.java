/*
 * Backs a product list view. Rows are inflated once and then reused through a ViewHolder kept in
 * each view's tag. getView fills a row with the exchange-method icon, the points, the name and a
 * thumbnail, and a tap opens ActivityProductDetail for that item.
 */
package com.welnotia.print.ecshop.integral;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.image.ImageLoader;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BeanIntegralMainItem> items;
	
	public ProductAdapter(Context context,ArrayList<BeanIntegralMainItem> items) {
		this.context=context;this.items=items;
	}
	
	public void addItems(ArrayList<BeanIntegralMainItem> items){
		if(null!=items&&items.size()>0){
			this.items.addAll(items);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy. A null or empty list leaves the
	 * current rows unchanged, so this method can never clear the adapter.
	 */
	public void setItems(ArrayList<BeanIntegralMainItem> items){
		if(null!=items&&items.size()>0){
			this.items=items;
			notifyDataSetChanged();
		}
		
	}
	
	@Override
	public int getCount() {
		return null==items?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return null==this.items?null:this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public class ViewHolder {
		public ImageView exchangeImage, productImage;
		public TextView nameText,pointText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_item, null);
			ViewHolder holder = new ViewHolder();
			holder.exchangeImage=(ImageView) view.findViewById(R.id.exhange_img);
			holder.productImage=(ImageView) view.findViewById(R.id.product_img);
			holder.nameText=(TextView) view.findViewById(R.id.name_tv);
			holder.pointText=(TextView) view.findViewById(R.id.jifen_tv);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// the drawable level selects the icon for the exchange method
		Drawable drawable=context.getResources().getDrawable(R.drawable.exchange_type_drawable_selector);
		drawable.setLevel(items.get(position).exchangeMethod);
		holder.exchangeImage.setBackgroundDrawable(drawable);
		
			holder.pointText.setText(String.valueOf(items.get(position).point));
		
		holder.nameText.setText(items.get(position).name);
		// The thumbnail URL is img with "?imageView/s/230x230" appended, so an img ending in a.jpg
		// is requested as a.jpg?imageView/s/230x230.
		ImageLoader.getInstance(context).display(
				items.get(position).img+"?imageView/s/230x230",
				holder.productImage,
				ImageOptions.create(104));
		
		// A new listener replaces the old one on every bind. It captures this position, so a tap
		// on a recycled row sends the id of the item the row now shows, under the key_product_id
		// extra.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ActivityProductDetail.class).putExtra("key_product_id", items.get(position).id));
				
			}
		});


		return view;
	}

	

}
