/*
 * Binds folder rows to a list, each showing the folder name, a count text and a cover image loaded
 * on a background thread. Rows are reused through a Holder kept in the view's tag. The image
 * view's tag holds the path it should show, so a load that finishes after the row was rebound is
 * dropped.
 */
package com.welnotia.print.widget.choosepics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.util.ImageUtils;

import java.util.List;

public class RootAdapter extends BaseAdapter {
	private Context mContext;
	private List<RootBean> mLocalBeans;

	public class Holder {
		ImageView img;
		TextView tvName;
		TextView tvCount;
	}

	public RootAdapter(Context context, List<RootBean> beans) {
		this.mContext = context;
		this.mLocalBeans = beans;
	}

	/**
	 * Each call loads on a new thread and delivers to img through a handler made on the calling UI
	 * thread, unless img has been bound to another path (its tag) in the meantime.
	 */
	private void showPhoto(final ImageView img, final String path) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && path.equals(img.getTag())) {
					Bitmap bm = (Bitmap) msg.obj;
					img.setImageBitmap(bm);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = ImageUtils.loadBitmap(path);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return mLocalBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_pics_choose_root_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.pics_choose_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.pics_choose_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.pics_choose_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		RootBean bean = mLocalBeans.get(position);
		holder.tvName.setText(bean.name);
		// count is already text, a number followed by a unit string, so it goes to setText as a
		// string.
		holder.tvCount.setText(bean.count);
		String imgPath = bean.imgPath;
		// Tagging before the load lets showPhoto's handler drop results for an earlier path of
		// this reused row.
		holder.img.setTag(imgPath);
		if (!TextUtils.isEmpty(imgPath)) {
			// Both branches clear the old image; only a non-empty path starts a load.
			holder.img.setImageBitmap(null);
			showPhoto(holder.img, imgPath);
		} else {
			holder.img.setImageBitmap(null);
		}
		return convertView;
	}

}
