/*
 * Backs a ListView of CommonChooseBean rows that show a name, a tip and a check icon, and handles
 * row clicks itself by installing an item click listener on that ListView. Selection lives in each
 * bean's isCheck flag: by default a click checks only the tapped row, the multi constructor
 * toggles rows instead, and a supplied OnSingleChooseListener receives the tapped bean with no
 * flag changed. getChooseId, getChooseIds and getChooseIdsInteger read the flags back.
 * TYPE_MY_FILE switches rows to a centred name coloured by selection.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnotia.print.R;
import com.welnotia.print.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonChooseAdapter extends BaseAdapter {

	/**
	 * The row style that mType is compared with; any other value keeps the check icon and the tip.
	 */
	public static final int TYPE_MY_FILE = 501;

	private List<CommonChooseBean> mChooseBeans;
	private Context mContext;
	private ListView mListView;
	private OnSingleChooseListener mOnChooseListener;
	private int mType = 0;

	class Holder {
		public ImageView imgCheck;
		public TextView tvName;
		public TextView tvTip;
	}

	public CommonChooseAdapter(Context context, List<CommonChooseBean> beans, ListView listView) {
		this.initSingleChoose(context, beans, listView);
	}

	/**
	 * When a listener is given, clicks go to it instead of changing the selection.
	 */
	public CommonChooseAdapter(Context context, List<CommonChooseBean> beans, ListView listView, int type, OnSingleChooseListener listener) {
		mType = type;
		mOnChooseListener = listener;
		this.initSingleChoose(context, beans, listView);
	}

	/**
	 * Both branches run the same setup first; for multi, the toggling listener then replaces the
	 * one initSingleChoose set, since a ListView holds only one item click listener.
	 */
	public CommonChooseAdapter(Context context, List<CommonChooseBean> beans, ListView listView, boolean multi) {
		if (multi) {
			this.initSingleChoose(context, beans, listView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					CommonChooseBean bean = mChooseBeans.get(index);
					bean.isCheck = !bean.isCheck;
					notifyDataSetChanged();
				}
			});
		} else {
			this.initSingleChoose(context, beans, listView);
		}

	}

	private void initSingleChoose(Context context, List<CommonChooseBean> beans, ListView listView) {
		mContext = context;
		mChooseBeans = beans;
		mListView = listView;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (mOnChooseListener != null) {
					mOnChooseListener.onChoose(mChooseBeans.get(index));
				} else {
					// Clearing every flag and then setting one leaves exactly one bean checked.
					// Example: rows A (checked), B and C; tapping C leaves only C checked.
					for (int i = 0; i < mChooseBeans.size(); i++) {
						CommonChooseBean bean = mChooseBeans.get(i);
						bean.isCheck = false;
					}
					CommonChooseBean bean = mChooseBeans.get(index);
					bean.isCheck = true;
					notifyDataSetChanged();
				}
			}
		});
	}

	public int getChooseId() {
		// Returns -1 when nothing is checked; otherwise the id of the first checked bean in list
		// order, even if several are checked.
		int chooseId = -1;
		for (int i = 0; i < mChooseBeans.size(); i++) {
			CommonChooseBean bean = mChooseBeans.get(i);
			if (bean.isCheck) {
				chooseId = bean.id;
				break;
			}
		}
		return chooseId;
	}

	public String getChooseIds() {
		// An empty string when nothing is checked, else a Gson JSON array of the ids in list
		// order; for example, ids 3 and 7 give [3,7].
		String chooseIds = "";

		List<Integer> idList = getChooseIdsInteger();
		if (idList.size() != 0) {
			Gson gson = new Gson();
			chooseIds = gson.toJson(idList);
		}
		return chooseIds;
	}

	public List<Integer> getChooseIdsInteger() {
		List<Integer> idList = new ArrayList<Integer>();

		for (int i = 0; i < mChooseBeans.size(); i++) {
			CommonChooseBean bean = mChooseBeans.get(i);
			if (bean.isCheck) {
				idList.add(bean.id);
			}
		}
		return idList;
	}

	@Override
	public int getCount() {
		return mChooseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.layout_common_choose_item, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.common_chooose_name);
			holder.tvTip = (TextView) convertView.findViewById(R.id.common_chooose_name_tip);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.common_chooose_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvName.setText(mChooseBeans.get(position).chooseName);
		holder.tvTip.setVisibility(View.VISIBLE);
		holder.tvTip.setText(mChooseBeans.get(position).chooseTip);

		if (mChooseBeans.get(position).isCheck) {
			holder.imgCheck.setImageDrawable(ResourceUtils.getDrawable(R.drawable.paytype_item_icon_check));
		} else {
			holder.imgCheck.setImageDrawable(ResourceUtils.getDrawable(R.drawable.paytype_item_icon_nocheck));
		}
		// mType is fixed for each adapter, so every row takes the same branch; the TYPE_MY_FILE
		// branch replaces the name's layout params and gravity and shows selection by text colour
		// instead of the icon.
		if (mType == TYPE_MY_FILE) {
			holder.imgCheck.setVisibility(View.GONE);
			holder.tvTip.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.tvName.setLayoutParams(layoutParams);
			holder.tvName.setGravity(Gravity.CENTER);
			if (mChooseBeans.get(position).isCheck) {
				holder.tvName.setTextColor(ResourceUtils.getColor(R.color.red_color));
			} else {
				holder.tvName.setTextColor(ResourceUtils.getColor(R.color.dialog_text_color));
			}
		} else {
			holder.imgCheck.setVisibility(View.VISIBLE);
			holder.tvTip.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public interface OnSingleChooseListener {
		void onChoose(CommonChooseBean bean);
	}
}
