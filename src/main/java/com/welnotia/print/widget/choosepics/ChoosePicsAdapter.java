/*
 * Binds a list of CommonChooseBean paths to grid cells that each show a thumbnail and a check
 * mark. Cell views are reused through a Holder kept in the view's tag. Thumbnails load on
 * background threads, and each image's tag records the path it now shows, so late loads for a
 * reused cell are dropped. A tap flips the bean's isCheck, updates the mark and passes a new list
 * of all checked beans to the listener.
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

import com.welnotia.print.R;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.CommonChooseBean;

import java.util.ArrayList;
import java.util.List;

public class ChoosePicsAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommonChooseBean> mPaths;
	private OnCheckListener mCheckListener;

	/**
	 * Caches one cell's two image views so a reused cell skips findViewById.
	 */
	public class Holder {
		ImageView img;
		ImageView check;
	}

	public interface OnCheckListener {
		void check(List<CommonChooseBean> beans);
	}

	public ChoosePicsAdapter(Context context, List<CommonChooseBean> paths,
							 OnCheckListener listener) {
		this.mContext = context;
		this.mPaths = paths;
		this.mCheckListener = listener;
	}

	/**
	 * Each call starts its own thread to load the bitmap. The handler, made on the calling UI
	 * thread, sets it on img unless img has been bound to another path (its tag) in the meantime.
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
				// loadBitmap runs on the worker thread, and its result is sent to the UI thread as
				// it is.
				msg.obj = ImageUtils.loadBitmap(path);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mPaths == null ? 0 : mPaths.size();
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
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_choose_pics_item,
					null);
			holder = new Holder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.choose_pics_img);
			holder.check = (ImageView) convertView
					.findViewById(R.id.choose_pics_ischeck);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CommonChooseBean bean = mPaths.get(position);
		final ImageView checkView = holder.check;
		// The click listener is replaced on every bind because a reused cell now stands for
		// another bean and must toggle that one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean.isCheck = !bean.isCheck;
				if (bean.isCheck) {
					checkView.setImageDrawable(ResourceUtils
							.getDrawable(R.drawable.pay_use_rest_money_checked));
				} else {
					checkView.setImageDrawable(ResourceUtils
							.getDrawable(R.drawable.pay_use_rest_money_normal));
				}
				if (mCheckListener != null) {
					// The list is rebuilt from every bean in list order on each tap, so tapping
					// item 2 and then item 0 reports [item 0, item 2].
					List<CommonChooseBean> chooseBeans = new ArrayList<CommonChooseBean>();
					for (int i = 0; i < mPaths.size(); i++) {
						if (mPaths.get(i).isCheck) {
							chooseBeans.add(mPaths.get(i));
						}
					}
					mCheckListener.check(chooseBeans);
				}
			}
		});
		String fileName = bean.chooseName;
		// The tag is set before the load starts so showPhoto's handler can tell whether this image
		// still belongs to the path.
		holder.img.setTag(fileName);
		if (!TextUtils.isEmpty(fileName)) {
			// Clearing first keeps a reused cell from showing the old path's picture while the new
			// one loads.
			holder.img.setImageBitmap(null);
			showPhoto(holder.img, fileName);
		} else {
			holder.img.setImageBitmap(null);
		}
		// The mark comes from the bean, not the reused view, so recycling never carries a check
		// over to another item.
		if (bean.isCheck) {
			holder.check.setImageDrawable(ResourceUtils
					.getDrawable(R.drawable.pay_use_rest_money_checked));
		} else {
			holder.check.setImageDrawable(ResourceUtils
					.getDrawable(R.drawable.pay_use_rest_money_normal));
		}
		return convertView;
	}

}
