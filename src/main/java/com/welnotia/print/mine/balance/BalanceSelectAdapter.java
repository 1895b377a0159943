/*
 * Lists amounts as radio buttons with at most one checked: the row whose position equals
 * selectedPos. Clicking a button that ends up checked stores its position and tells the hosting
 * Context if it implements BalanceSelectListener. It then calls notifyDataSetChanged, so every row
 * is rebuilt and the others are unchecked.
 */
package com.welnotia.print.mine.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.welnotia.print.R;

import java.text.MessageFormat;
import java.util.List;

public class BalanceSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Double> balances;
    private int selectedPos;

    public BalanceSelectAdapter(Context ctx, List<Double> balances,int selectedPos) {
        context = ctx;
        this.balances=balances;
        this.selectedPos=selectedPos;
    }

	@Override
	public int getCount() {
        // A null list is treated as empty.
        return this.balances == null ? 0 : balances.size();
	}

	@Override
	public Object getItem(int position) {
        return this.balances == null ? null : balances.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each call also
		// attaches a fresh click listener.
		convertView =LayoutInflater.from(context).inflate(R.layout.item_adapter_balance_list, null);
		RadioButton view = (RadioButton) convertView.findViewById(R.id.balance_cb);
		double price=balances.get(position);
		// The cast drops the fraction before formatting, so 49.9 is shown as 49.
		view.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip10),(int)price));
        view.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (v instanceof RadioButton) {
					RadioButton rb = (RadioButton) v;
                    if (rb.isChecked()) {
                        selectedPos =position;
                        if(context instanceof BalanceSelectListener){
                            BalanceSelectListener listener= (BalanceSelectListener) context;
                            listener.OnSelectBalanceChanged(selectedPos);
                        }
						notifyDataSetChanged();
					}
				}
            }
		});
		// The checked state is set from selectedPos on every call rather than trusting the
		// button's own state.
		if(selectedPos==position){
            view.setChecked(true);
		}else{
            view.setChecked(false);
		}
		return convertView;
	}

    public interface BalanceSelectListener{
        void OnSelectBalanceChanged(int selectedPos);
    }
}
