/*
 * A list adapter that turns order JSON from the server into rows of the order list. The base
 * AbsRefreshAdapter drives the cycle. createItem inflates a row, initHolder caches its child views
 * in an OrderViewHolder, and setViewContent binds one MyOrderBean into those views. onSuccess
 * parses each response and hands the list to addListData. bindItem fills the text fields from the
 * order's state and payState, then bindButtons decides which buttons and tip show and what they
 * do. Tapping a row opens the detail screen for that order's id and expects a result back.
 */
package com.welnotia.print.order;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseReponseList;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.process.OrderFlow;
import com.welnotia.print.process.PrintFileUtils;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

public class OrderAdapter extends AbsRefreshAdapter {
	public OrderAdapter(Context context, PullToRefreshListView listView,
			String url, RequestParams params) {
		super(context, listView, url, params, 0);
	}

	@Override
	protected View createItem(int position) {
		// Inflating with a null parent means the row root's own layout_* attributes are not
		// applied against a parent.
		return LayoutInflater.from(mContext).inflate(
				R.layout.layout_my_order_item, null);
	}

	@Override
	protected Object initHolder(View convertView) {
		// The returned object is what the base class later passes back to setViewContent, so it
		// must stay an OrderViewHolder.
		return findViews(convertView);
	}

	@Override
	protected void setViewContent(Object holder, Object item, int position) {
		// Both casts depend on initHolder returning an OrderViewHolder and on onSuccess filling
		// the list with MyOrderBean items; anything else throws ClassCastException.
		bindItem((OrderViewHolder) holder, (MyOrderBean) item, position);
	}

	@Override
	protected void onDataItemClick(int position, Object item) {
		openOrderDetail(position, (MyOrderBean) item);
	}

	/**
	 * Nothing happens when the adapter's context is not a BaseActivity. The result comes back to
	 * that activity under MyOrderActivity.REQUEST_CODE_DETAIL, and the detail screen reads the id
	 * from the "order_id" extra.
	 */
	protected void openOrderDetail(int position, MyOrderBean item) {
		if (mContext instanceof BaseActivity) {
			Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
			intent.putExtra("order_id", item.id);
			((BaseActivity) mContext).startActivityForResult(intent, MyOrderActivity.REQUEST_CODE_DETAIL);
		}
	}

	/**
	 * Each inflated row gets one holder, filled once in findViews and reused on every rebind.
	 */
	class OrderViewHolder {
		TextView pointName;
		TextView state;
		ImageView fileImage;
		TextView fileName, payState, copies, price;
		TextView firstButton, secondButton, tip;
		public View pointContainer;
	}

	/**
	 * Looks up every child view once per inflated row so that binding does not repeat
	 * findViewById; a field stays null if the layout lacks that id.
	 */
	protected OrderViewHolder findViews(View view) {
		OrderViewHolder holder = new OrderViewHolder();
		holder.pointName = (TextView) view
				.findViewById(R.id.order_print_point_name);
		holder.state = (TextView) view.findViewById(R.id.order_state);
		holder.fileImage = (ImageView) view.findViewById(R.id.order_file_img);
		holder.fileName = (TextView) view.findViewById(R.id.order_file_name);
		holder.payState = (TextView) view.findViewById(R.id.order_pay_state);
		holder.copies = (TextView) view.findViewById(R.id.order_print_copies);
		holder.price = (TextView) view.findViewById(R.id.order_print_price);
		holder.firstButton = (TextView) view.findViewById(R.id.order_btn1);
		holder.secondButton = (TextView) view.findViewById(R.id.order_btn2);
		holder.pointContainer = view
				.findViewById(R.id.order_print_point_container);
		holder.tip = (TextView) view.findViewById(R.id.order_tip);
		return holder;
	}

	protected void bindItem(OrderViewHolder holder, final MyOrderBean item,
			int position) {
		int currentState = item.state;
		// Clears any compound drawables from the label so the row shows only text.
		holder.pointName.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		// The label is a fixed prefix string with the pick-up code appended directly, with no
		// separator added.
		holder.pointName.setText(ResourceUtils
				.getString(R.string.activitypaymentmain_tip100)
				+ item.pickUpCode);
		// With payState 0 a fixed text replaces the amount; every other payState shows priceF
		// passed through formatTwoDecimals into the totle_price_value template.
		if (item.payState == 0) {
			holder.price.setText(ResourceUtils
					.getString(R.string.set_type_total_price_tip1));
		} else {
			holder.price.setText(ResourceUtils.getFormattedString(
					R.string.totle_price_value,
					BaseUtils.formatTwoDecimals(item.priceF)));
		}
		PrintFileUtils.setOrderStatusText(holder.state, currentState);
		holder.fileName.setText(item.fileName);
		// 复用的列表项可能曾被隐藏
		holder.payState.setVisibility(View.VISIBLE);
		// Maps payState 0 to 5 to a reason string, with 3 and 5 sharing one. payState 0 shows an
		// empty but still visible label when state is 2, and any other payState hides the label.
		if (item.payState == 2) {
			holder.payState.setText(ResourceUtils
					.getString(R.string.my_order_deal_close_reason3));
		} else if (item.payState == 1) {
			holder.payState.setText(ResourceUtils
					.getString(R.string.my_order_deal_close_reason2));
		} else if (item.payState == 0) {
			if (item.state == 2) {
				holder.payState.setText("");
			} else {
				holder.payState.setText(ResourceUtils
						.getString(R.string.my_order_deal_close_reason1));
			}
		} else if (item.payState == 3
				|| item.payState == 5) {
			holder.payState.setText(ResourceUtils
					.getString(R.string.my_order_deal_close_reason5));
		} else if (item.payState == 4) {
			holder.payState.setText(ResourceUtils
					.getString(R.string.my_order_deal_close_reason4));
		} else {
			holder.payState.setVisibility(View.GONE);
		}

		// 张数
		holder.copies.setText(ResourceUtils.getFormattedString(
				R.string.order_copy_tip, item.pages, item.copies));
		// 文件图片
		PrintFileUtils.setThumbnailImage(mContext, holder.fileImage, item.type,
				item.thumb);
		// 按钮
		bindButtons(holder, item);
	}

	/**
	 * Chooses the buttons by state. 0 shows only the second button, which sends a pick-up
	 * reminder. 1 shows only the second button, which reorders. 2 shows the first button, which
	 * dials the service phone, and shows the second only when payState is 2. Any other state hides
	 * both buttons and the tip. Every branch sets the visibility of all three views, because a
	 * reused row still carries the previous order's settings.
	 */
	private void bindButtons(OrderViewHolder holder, final MyOrderBean item) {
		if (item.state == 0) {
			holder.firstButton.setVisibility(View.GONE);
			holder.secondButton.setVisibility(View.VISIBLE);
			// canContinue 1 styles the button red and shows the tip; any other value styles it
			// green and hides the tip.
			if (item.canContinue == 1) {
				holder.secondButton.setText(R.string.go_on_pick_up);
				holder.secondButton
						.setTextAppearance(mContext,
								R.style.common_btn_style_red_text_bg);
				holder.secondButton
						.setBackgroundDrawable(ResourceUtils
								.getDrawable(R.drawable.btn_red_background_selector));
				holder.tip.setVisibility(View.VISIBLE);
				// The tip template takes printedCopies and printedNumber in that order, and the
				// result is parsed as HTML before display.
				holder.tip
						.setText(Html.fromHtml(ResourceUtils
								.getFormattedString(
										R.string.pick_up_list_item_tip2,
										item.printedCopies, item.printedNumber)));
			} else {
				holder.secondButton.setText(R.string.activitypaymentmain_tip18);
				holder.secondButton
						.setTextAppearance(mContext,
								R.style.common_btn_style_green_text_bg);
				holder.secondButton
						.setBackgroundDrawable(ResourceUtils
								.getDrawable(R.drawable.login_btn_background_selector));
				holder.tip.setVisibility(View.GONE);
			}
			// The listener captures this item, so a click acts on the order bound at that moment;
			// the next bind replaces the listener.
			holder.secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the store, the coordinates and the order id on to OrderFlow.
					OrderFlow.remindPickUp(mContext, item.store, item.latF,
							item.lngF, item.id);
				}
			});
		} else if (item.state == 1) {
			holder.firstButton.setVisibility(View.GONE);
			holder.secondButton.setVisibility(View.VISIBLE);
			holder.secondButton.setText(R.string.activitypaymentmain_tip51);
			holder.firstButton.setOnClickListener(null);
			holder.secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderFlow.reorder(mContext, item.id);
				}
			});
			holder.tip.setVisibility(View.GONE);
			holder.secondButton
					.setTextAppearance(mContext,
							R.style.common_btn_style_green_text_bg);
			holder.secondButton
					.setBackgroundDrawable(ResourceUtils
							.getDrawable(R.drawable.login_btn_background_selector));
		} else if (item.state == 2) {
			holder.firstButton.setVisibility(View.VISIBLE);
			// The reorder button appears in state 2 only for payState 2.
			if (item.payState == 2) {
				holder.secondButton.setVisibility(View.VISIBLE);
			} else {
				holder.secondButton.setVisibility(View.GONE);
			}
			holder.firstButton
					.setText(R.string.activitypaymentmain_tip24);
			holder.secondButton
					.setText(R.string.activitypaymentmain_tip51);
			holder.firstButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtils.dial(mContext, AppConfig.servicePhone);
				}
			});
			holder.secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderFlow
							.reorder(mContext, item.id);
				}
			});
			holder.tip.setVisibility(View.GONE);
			holder.secondButton
					.setTextAppearance(mContext,
							R.style.common_btn_style_green_text_bg);
			holder.secondButton
					.setBackgroundDrawable(ResourceUtils
							.getDrawable(R.drawable.login_btn_background_selector));
		} else {
			holder.firstButton.setVisibility(View.GONE);
			holder.secondButton.setVisibility(View.GONE);
			holder.tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSuccess(String content) {
		// Every path, including a parse exception or a null response, calls addListData exactly
		// once; failures pass null.
		try {
			BaseReponseList<MyOrderBean, String> response = new Gson()
					.fromJson(
							content,
							new TypeToken<BaseReponseList<MyOrderBean, String>>() {
							}.getType());

			if (response != null) {
				// response.list can itself be null if the JSON has no list field.
				addListData(response.list);
			} else
				addListData(null);
		} catch (Exception e) {
			e.printStackTrace();
			addListData(null);
		}

	}
}
