/*
 * Shows a list of ChooseFileBean entries where at most one can be checked through item clicks, and
 * the adapter itself registers as the ListView's click listener. A click clears every isCheck
 * flag, sets the clicked entry's flag, enables the confirm button and redraws the list.
 * getCheckedFile then returns that entry, and setFileList swaps in new data and disables the
 * button until the next click. Each row shows a type icon, the name, a size or date tip and a
 * check mark.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.util.DateUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;

import java.util.List;

public class ChooseFileAdapter extends BaseAdapter {
	private Context context ;
	private List<ChooseFileBean>fileList ;
	private ListView listView ;
	private Button confirmButton ;
	public ChooseFileAdapter(Context context, List<ChooseFileBean>files, ListView listView, Button button) {
		this.context = context ;
		this.fileList = files;
		this.listView = listView ;
		this.confirmButton = button;
		// Single selection is kept by resetting all flags before setting the clicked one, so
		// clicking row 2 and then row 5 leaves only row 5 checked.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				confirmButton.setEnabled(true);
				for (int i = 0; i < fileList.size(); i++) {
					fileList.get(i).isCheck = false;
				}
				fileList.get(position).isCheck = true ;
				notifyDataSetChanged() ;
			}
		}) ;
	}
	
	/**
	 * Returns the first checked entry, or null when nothing has been clicked since the last
	 * setFileList or construction.
	 */
	public ChooseFileBean getCheckedFile(){
		for(int i=0;i<fileList.size();i++){
			if(fileList.get(i).isCheck){
				return fileList.get(i);
			}
		}
		return null;
	}
	/**
	 * The confirm button is disabled because the new list may hold no checked entry. Any isCheck
	 * flags already set in the new beans are kept and shown.
	 */
	public void setFileList(List<ChooseFileBean> files){
		this.fileList = files;
		this.confirmButton.setEnabled(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fileList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if(convertView==null){
			LayoutInflater mInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = mInflater.inflate(R.layout.layout_file_item, null) ;
			holder = new ViewHolder() ;
			holder.thumbView = (ImageView)convertView.findViewById(R.id.choose_file_img);
			holder.titleView = (TextView)convertView.findViewById(R.id.choose_file_title);
			holder.tipView = (TextView)convertView.findViewById(R.id.choose_file_tip) ;
			//设置是否选中
			holder.checkView = (ImageView)convertView.findViewById(R.id.file_item_ischeck);
			convertView.setTag(holder) ;
		}else{
			holder = (ViewHolder)convertView.getTag() ;
		}
		ChooseFileBean file = fileList.get(position) ;
		PrintFileUtils.setFileTypeIcon(context, holder.thumbView, file.type, null) ;
		holder.titleView.setText(file.name);
		
		String tip = "" ;
		// Files under 1024 bytes show only a fraction of a kilobyte with no date. For example, 512
		// bytes gives 512 / 1024 = 0.5, which goes through formatTwoDecimals before "kb" is added.
		if (file.size < 1024) {
			tip = BaseUtils.formatTwoDecimals(((double)file.size / 1024)) + "kb";
		} else {
			// Larger files show the size from StorageUtil, then the separator string, then
			// createTime read as epoch milliseconds and formatted as a date and minute.
			tip = StorageUtil.formatFileSize(context, file.size) + " " + ResourceUtils.getString(R.string.char_fengefu) + " "
					+ DateUtils.formatMillis(Long.valueOf(file.createTime),"yyyy-MM-dd HH:mm");
		}
		holder.tipView.setText(tip) ;
		// This clears any compound drawable on the tip view, so a recycled row never shows one.
		holder.tipView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// The check image is set on both branches, so a recycled row never keeps the state of its
		// earlier position.
		holder.checkView.setVisibility(View.VISIBLE);
		if (file.isCheck) {
			holder.checkView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.paytype_item_icon_check));
		} else {
			holder.checkView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.paytype_item_icon_nocheck));
		}
		
		return convertView ;
	}
	
	
	public class ViewHolder{
		ImageView thumbView ;
		TextView titleView ;
		TextView tipView ;
		ImageView checkView;
	}
}
