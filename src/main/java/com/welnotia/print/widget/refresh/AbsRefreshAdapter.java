/*
 * Drives a pull-to-refresh ListView through paged JSON requests, 20 items per page unless the
 * params already carry a pageSize. Pull gestures and the setters call request() or
 * changeRequestStatus(). doRequest() sends pageIndex and advances mCurrentPage, and the HTTP
 * callback posts the response to mHandler, which clears the list on a pull-down refresh and routes
 * the response to the onResponse and onSuccess hooks. changeRequestStatus() maps each state to
 * list-view effects: ending the refresh animation, toasts, empty or failed views, and turning
 * pull-up loading off once isLastPage is set.
 */
package com.welnotia.print.widget.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseAdapter2;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页加载适配器
 * 
 */
public abstract class AbsRefreshAdapter<B, H> extends BaseAdapter2<B, H> {

	/** 页码开始位置 */
	private final int PAGE_START = 1;
	/**
	 * 页码分页数量 <br>
	 * 20条
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * 当前页
	 */
	protected int mCurrentPage = PAGE_START;
	/**
	 * 是否最后一页<br>
	 * false为没有最后一页, true 为已经最后一页
	 */
	protected boolean isLastPage = false;
	/** ListView 默认状态 */
	private final int STATE_NORMAL = 110;
	/** 用户通过下拉刷新 */
	private final int STATE_UP_REFRESH = 100;
	/** 用户通过上拉加载 */
	private final int STATE_DOWN_REFRESH = 101;
	/** 用户通过下拉刷新网络错误 */
	private final int STATE_UP_ERROR = 102;
	/** 用户通过上拉加载网络错误 */
	private final int STATE_DOWN_ERROR = 103;
	/** 当前表格数据为空 */
	private final int STATE_ALL_EMPTY = 104;
	/** 当前表格数据已经没有更多 */
	private final int STATE_SINGLE_EMPTY = 105;
	/** 加载没有传url */
	private final int STATE_PARAM_ERROR = 106;
	/** 首次加载提示 */
	private final int STATE_LOADING = 107;
	/** 首次加载失败 */
	private final int STATE_LOADING_ERROR = 108;

	/**
	 * 当期刷新状态
	 */
	private int mCurrentState = STATE_NORMAL;
	/** 请求的Url */
	protected String mUrl;
	/** 请求的参数 */
	protected RequestParams mParams;
	/** 下拉刷新的ListView */
	protected PullToRefreshAdapterViewBase<ListView> mListView;
	/** 处理请求结果的Handler */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A pull-down refresh keeps the old rows on screen until a response arrives; only then
			// are they dropped, so the new first page replaces them.
			if (STATE_UP_REFRESH == mCurrentState) {
				mBeanList.clear();
			}

			// A null response is treated like an empty page: addListData(null) steps mCurrentPage
			// back and shows the empty state or the no-more toast.
			if (msg.obj == null) {
				addListData(null);
				onResponse();
			} else {
				JSONObject jObject = (JSONObject) msg.obj;

				// optJSONArray returns null when "list" is missing or is an object, so those
				// responses also take the empty branch.
				JSONArray list = jObject.optJSONArray("list");
				if (list == null || list.length() == 0) {
					addListData(null);
					onResponse();
					onResponse(jObject.toString());

				} else {
					// On a non-empty list the handler adds no rows itself; the first onSuccess
					// gets the whole JSON text, the second gets the raw "list" and "data" strings.
					onSuccess(jObject.toString());
					onSuccess(jObject.optString("list"), jObject.optString("data"));
				}

			}
		}
	};

	/**
	 * 返回错误
	 */
	public void onReponseFailed() {
	}

	/**
	 * 返回列表为空
	 */
	protected void onResponse() {
	}

	/**
	 * Called with the whole response text only when "list" is missing or empty, right after the
	 * no-argument onResponse(); by default it does nothing.
	 */
	protected void onResponse(String responseString) {
	}

	/**
	 * 请求成功
	 * 
	 * @param successData
	 *            成功数据
	 */
	protected void onSuccess(String successData) {

	}

	/**
	 * 请求成功
	 * 
	 * @param successData
	 *            成功数据
	 */
	protected void onSuccess(String key, String successData) {

	}

	/**
	 * 数据为空 用于同步外部显示状态
	 */
	protected void onDataEmpty() {

	}

	/** 默认显示的图标ID */
	private int mEmptyIcon;
	/** 默认显示的数据为空时显示的标题 */
	private int mEmptyTitle;
	/** 默认显示的数据为空显示的提示语 */
	private int mEmptyTip;
	/** 默认显示的按钮文本 */
	private int mEmptyButtonTxt;

	/** 默认显示的按钮点击事件 */
	private View.OnClickListener mEmptyButtonListener;

	/** 自定义显示的空布局 */
	private View mEmptyView;
	
	/** 加载失败时显示的布局 */
	private View mFailedView;

	/**
	 * 如果url或者参数没有定义就不进行http
	 * 
	 * <br /> 初始化适配器
	 * 
	 * @param context
	 *            上下文
	 * @param listView
	 *            刷新的ListView
	 * @param url
	 *            刷新的网址
	 * @param param
	 *            刷新参数
	 */
	public AbsRefreshAdapter(Context context,
			PullToRefreshAdapterViewBase<ListView> listView, String url,
			RequestParams param, final int requestType) {
		super(context);

		// A null list view is rejected at once because every state change dereferences mListView.
		if (listView == null) {
			throw new NullPointerException("listview is null");
		}

		this.mUrl = url;
		if (param != null) {
			this.mParams = param;

			// A pageSize supplied by the caller is kept, so PAGE_SIZE is only a default. The
			// caller's RequestParams object is stored as is and later gets pageIndex written into
			// it.
			if (!param.has("pageSize")) {
				this.mParams.put("pageSize", PAGE_SIZE);
			}
		} else {
			this.mParams = new RequestParams();
			this.mParams.put("pageSize", PAGE_SIZE);
		}
		// Runs after the params are set up because initListView may schedule the first request
		// right away.
		initListView(listView, requestType);
	}

	/**
	 * 增加EmptyView
	 */
	protected void addEmptyView() {
		// 用户没有已经定义空页面
		if (mEmptyView == null) {
			// 创建对象
			mEmptyView = mInflater.inflate(R.layout.pull_to_refresh_empty, null);
			// The default layout is built only once; setEmpty* calls made after that have no
			// effect unless setEmptyView(null) clears the cached view. For the icon, title and
			// tip, 0 keeps the layout's own content, -1 hides the part and a positive id sets it.
			ImageView iView = (ImageView) mEmptyView.findViewById(R.id.empty_icon);
			TextView titleText = (TextView) mEmptyView.findViewById(R.id.empty_title);
			TextView tipText = (TextView) mEmptyView.findViewById(R.id.empty_tip);
			Button button = (Button) mEmptyView.findViewById(R.id.empty_button);

			// 插入图片
			if (mEmptyIcon > 0) {
				iView.setImageResource(mEmptyIcon);
			} else if (mEmptyIcon == -1) {
				iView.setVisibility(View.GONE);
			}

			// 插入标题
			if (mEmptyTitle == -1) {
				titleText.setVisibility(View.GONE);
			} else {
				if (mEmptyTitle > 0) {
					titleText.setText(mEmptyTitle);
				}
			}

			// 插入提示语
			if (mEmptyTip > 0) {
				tipText.setText(mEmptyTip);
			} else if (mEmptyTip == -1) {
				tipText.setVisibility(View.GONE);
			}

			// 插入按钮
			if (mEmptyButtonTxt > 0) {
				button.setText(mEmptyButtonTxt);
				button.setVisibility(View.VISIBLE);
			} else {
				// The button shows only with a positive text id; both 0 and -1 hide it.
				button.setVisibility(View.GONE);
			}

			// 给按钮设置事件
			if (mEmptyButtonListener != null) {
				button.setOnClickListener(mEmptyButtonListener);
			}

			// 如果图标、标题、提示语都不显示，只是单纯显示一个空白
			if (mEmptyIcon == -1 && mEmptyTitle == -1 && mEmptyTip == -1) {
				// INVISIBLE rather than GONE, so the blank view still takes up its space.
				mEmptyView.setVisibility(View.INVISIBLE);
			}

		}

		// 设置空布局
		mListView.setEmptyView(mEmptyView);
		// onDataEmpty fires on every call, even when the cached view is reused.
		onDataEmpty();
	}
	
	/**
	 * 增加FailedView
	 */
	public void addFailedView() {
		// Built once and reused; a tap anywhere on it restarts loading from page 1 through
		// doRefresh().
		if (mFailedView == null) {
			// 创建对象
			mFailedView = mInflater.inflate(R.layout.layout_failed_view, null);
			
			mFailedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doRefresh();
				}
			});
		}
		
		// 设置失败布局
		mListView.setEmptyView(mFailedView);
	}

	/**
	 * 增加数据
	 * 
	 * @param bean
	 *            增加项
	 */
	public final void addItemBean(B bean) {
		// Null beans are ignored; the bean is appended at the end and the paging state is left
		// unchanged.
		if (bean != null) {
			mBeanList.add(bean);
			notifyDataSetChanged();
		}
	}

	/**
	 * 增加List数据<br />
	 * 数据成功后默认调用
	 * 
	 * @param list
	 *            列表
	 */
	public final void addListData(List<B> list) {
		addListData(list, false);
	}

	/**
	 * 增加List数据<br />
	 * 数据成功后默认调用
	 * 
	 * @param list
	 *            列表
	 */
	private final void addListData(List<B> list,
			final boolean isAutoChangeRequestStatus) {
		// An empty page undoes the increment made in doRequest, so the same index is sent again
		// next time. For example, page 3 is sent and mCurrentPage becomes 4. The reply is empty,
		// so mCurrentPage drops back to 3, and with rows already shown STATE_SINGLE_EMPTY stops
		// pull-up and toasts no_data.
		if (list == null || list.size() == 0) {
			mCurrentPage--;
			if (mBeanList.isEmpty()) {
				changeRequestStatus(STATE_ALL_EMPTY);
			} else {
				changeRequestStatus(STATE_SINGLE_EMPTY);
			}
		} else {
			// The public overload passes false here, so a non-empty page marks further pages as
			// possible.
			isLastPage = isAutoChangeRequestStatus;
			if (!list.isEmpty()) {
				mBeanList.addAll(list);
				notifyDataSetChanged();
			}
			if (mBeanList.isEmpty()) {
				onDataEmpty();
			}
			if (mBeanList == null || mBeanList.size() == 0) {
				changeRequestStatus(STATE_ALL_EMPTY);
			} else {
				changeRequestStatus(STATE_NORMAL);
			}
		}
	}

	/**
	 * 改变上下拉刷新状态用于重置等
	 * 
	 * @param status
	 *            状态
	 */
	protected void changeRequestStatus(int status) {
		// The state is stored before the switch. The error, empty and param cases reset it to
		// STATE_NORMAL at the end. STATE_UP_REFRESH, STATE_SINGLE_EMPTY and STATE_LOADING stay set
		// so that the handler's clear and doRequest's failure routing can read them.
		this.mCurrentState = status;
		switch (mCurrentState) {
		// 点击刷新按钮
		case STATE_UP_REFRESH:
			// State stays STATE_UP_REFRESH, so the handler clears the old rows on the next
			// response and a failure ends as STATE_UP_ERROR.
			mListView.setRefreshing();
			break;
		// 下拉刷新网络错误
		case STATE_UP_ERROR:
			mListView.onRefreshComplete();
			ToastUtils.showResToast(mContext, R.string.header_text_no_net_tip);
			mCurrentState = STATE_NORMAL;
			break;
		// 上拉加载网络错误
		case STATE_DOWN_ERROR:
			mListView.onRefreshComplete();
			// The failure callback has already decremented the page; this keeps it from dropping
			// below 1.
			if (mCurrentPage < PAGE_START) {
				mCurrentPage = PAGE_START;
			}
			ToastUtils.showResToast(mContext, R.string.header_text_no_net_tip);
			mCurrentState = STATE_NORMAL;
			break;
		// 表格全部为空
		case STATE_ALL_EMPTY:
			isLastPage = true;
			// PULL_FROM_START switches pull-up loading off; STATE_NORMAL switches it back to BOTH
			// once isLastPage is false again.
			mListView.onRefreshComplete();
			// 去掉上拉加载模式
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// 表格为空的样式
			addEmptyView();
			mCurrentState = STATE_NORMAL;
			break;
		// 表格当前页为空或后面没有
		case STATE_SINGLE_EMPTY:
			isLastPage = true;
			mListView.onRefreshComplete();
			// 去掉上拉加载模式
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// When rows are on screen, running out of pages shows only a toast instead of the
			// empty view.
			if (mBeanList == null || mBeanList.size() == 0) {
				// 表格为空的样式
				addEmptyView();
			} else {
				ToastUtils.showResToast(mContext, R.string.no_data);

			}
			break;
		// 没有Request进行Request的Url
		case STATE_PARAM_ERROR:
			mListView.onRefreshComplete();
			mCurrentState = STATE_NORMAL;
			break;
		case STATE_LOADING:
			// State stays STATE_LOADING, so a failing first request is routed to
			// STATE_LOADING_ERROR and the failed view.
			mListView.setFirstLoading(true);
			mListView.setRefreshing();
			break;
		case STATE_LOADING_ERROR:
			// 首次加载失败
			onReponseFailed();

			mListView.onRefreshComplete();
			mCurrentState = STATE_NORMAL;
			this.addFailedView();
			break;
		case STATE_NORMAL:
			mListView.onRefreshComplete();
			// Only PULL_FROM_START is restored to BOTH, so a list set to DISABLED in initListView
			// stays disabled.
			mListView.removeEmptyView(mEmptyView);
			// 不是最后一页且只能下拉时，恢复上拉加载
			if (!isLastPage
					&& mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 刷新数据，先把当期数据清空，然后退到第一页开始读
	 */
	public final void doRefresh() {
		// Rows are not cleared here; they stay until the handler sees a response while the state
		// is still STATE_UP_REFRESH.
		mCurrentPage = PAGE_START;
		isLastPage = false;
		mCurrentState = STATE_NORMAL;

		changeRequestStatus(STATE_UP_REFRESH);
	}

	/**
	 * 进入Request，requestType为1时不请求
	 */
	private void request(final int requestType) {
		// requestType 1 or a known last page skips the network and just settles the list in
		// STATE_NORMAL. Otherwise the work runs 500 ms later through mHandler, and the loading
		// state is shown only while there are no rows yet.
		if (!isLastPage && requestType != 1) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (TextUtils.isEmpty(mUrl)) {
						changeRequestStatus(STATE_PARAM_ERROR);
					} else {
						if (mBeanList == null || mBeanList.size() == 0) {
							changeRequestStatus(STATE_LOADING);
						}

						doRequest();

					}
				}
			}, 500);

		} else {
			changeRequestStatus(STATE_NORMAL);
		}
	}

	/**
	 * 当前请求
	 */
	protected void doRequest() {
		if (!isLastPage && !TextUtils.isEmpty(mUrl)) {
			HttpClient.getInstance().init(mContext);

			// pageIndex carries the current value, and mCurrentPage then points at the next page;
			// failures and empty pages step it back. For example, the first request sends
			// pageIndex=1 and leaves mCurrentPage at 2.
			mParams.put("pageIndex", mCurrentPage);
			mCurrentPage++;

			HttpClient.getInstance().send(mContext, mUrl, mParams,
					new JsonResponseHandler<JSONObject>() {

						@Override
						public void onFailed(int statusCode, Throwable error,
								JSONObject response) {
							mCurrentPage--;

							// The state at reply time picks the error path: pull-up and pull-down
							// keep the list and show a toast, while any other state (first load,
							// STATE_LOADING) shows the failed view.
							if (mCurrentState == STATE_DOWN_REFRESH) {
								changeRequestStatus(STATE_DOWN_ERROR);
							} else if (mCurrentState == STATE_UP_REFRESH) {
								changeRequestStatus(STATE_UP_ERROR);
							} else {
								changeRequestStatus(STATE_LOADING_ERROR);
							}

						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							Message msg = Message.obtain();
							msg.obj = response;
							// isLastPage is set here, before the handler runs, whenever "list" is
							// missing, empty or of another type; a non-empty list leaves it
							// unchanged.
							Object list = response.opt("list");
							if (list instanceof JSONArray) {
								if (list == null
										|| ((JSONArray) list).length() == 0) {
									isLastPage = true;
								}
							} else if (list instanceof JSONObject) {
								if (list == null
										|| ((JSONObject) list).length() == 0) {
									isLastPage = true;
								}
							} else {
								isLastPage = true;
							}

							// Sending to mHandler moves the list changes onto the thread whose
							// looper mHandler was created on.
							mHandler.sendMessage(msg);
						}
					});
		}

	}

	/**
	 * 初始化ListView
	 * 
	 * @param listView
	 *            listView
	 */
	protected void initListView(
			PullToRefreshAdapterViewBase<ListView> listView, final int requestType) {
		// 保持一份指针可以调用PullToRefreshAdapterViewBase的方法
		if (mListView == null) {
			// 保持指针
			mListView = listView;
			// 设置事件
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int dataPosition;
					// Header rows shift the positions, so the header count is subtracted, and taps
					// on headers, footers or rows out of range are dropped. onDataItemClick gets
					// the raw position together with the bean at the shifted index.
					if (mListView.getRefreshableView().getHeaderViewsCount() > 0 || mListView.getRefreshableView().getFooterViewsCount() > 0) {
						dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
					} else {
						dataPosition = position;
					}
					if (dataPosition >= 0 && dataPosition < mBeanList.size()) {
						onDataItemClick(position, mBeanList.get(dataPosition));
					}
				}
			});
			// 设置刷新响应事件
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// A pull-down restarts from page 1 and clears isLastPage, so a list that had
					// reached its end can load again.
					mCurrentPage = PAGE_START;
					isLastPage = false;
					mCurrentState = STATE_UP_REFRESH;

					request(requestType);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-up keeps the current page, so doRequest asks for the next one.
					mCurrentState = STATE_DOWN_REFRESH;

					request(requestType);
				}
			});

			// Without a url or params, pulling is disabled and no first request is made.
			if (TextUtils.isEmpty(mUrl) || mParams == null) {
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);

				request(requestType);
			}

		}
	}

	/**
	 * 删除一项
	 */
	@Override
	public void removeItem(int position) {
		super.removeItem(position);
		// Removing the last row switches the list to the empty view.
		if (mBeanList == null || mBeanList.size() == 0) {
			this.addEmptyView();
		}
	}

	/**
	 * 重置数据<br>
	 * 
	 * 单独调用清空列表，页数等重置
	 */
	public final void reset() {
		// Clears the rows without calling notifyDataSetChanged; the setters below notify right
		// after calling it. No request is made.
		mBeanList.clear();
		mCurrentPage = PAGE_START;
		isLastPage = false;
		mCurrentState = STATE_NORMAL;
	}

	/**
	 * 设置列表按钮点击事件
	 * 
	 * @param emptyButtonListener
	 */
	public final void setEmptyButtonListener(
			View.OnClickListener emptyButtonListener) {
		this.mEmptyButtonListener = emptyButtonListener;
	}

	/**
	 * 设置列表按钮文本
	 * 
	 * @param emptyButtonTxt
	 */
	public final void setEmptyButtonTxt(int emptyButtonTxt) {
		this.mEmptyButtonTxt = emptyButtonTxt;
	}

	/**
	 * 设置列表默认图片<br>
	 * 参数为-1时为不显示此图标
	 * 
	 * @param emptyIcon
	 */
	public final void setEmptyIcon(int emptyIcon) {
		this.mEmptyIcon = emptyIcon;
	}

	/**
	 * 设置默认现实的提示语<br>
	 * 参数为-1时为不显示此提示语
	 * 
	 * @param emptyTip
	 */
	public final void setEmptyTip(int emptyTip) {
		this.mEmptyTip = emptyTip;
	}

	/**
	 * 设置默认显示的标题<br>
	 * 参数为-1时为不显示此标题
	 * 
	 * @param emptyTitle
	 */
	public final void setEmptyTitle(int emptyTitle) {
		this.mEmptyTitle = emptyTitle;
	}

	/**
	 * 自行设置空页面样式<br>
	 * 参数为null时为使用默认空页面
	 * 
	 * @param emptyView
	 */
	public final void setEmptyView(View emptyView) {
		this.mEmptyView = emptyView;
	}

	/**
	 * 设置列表数据
	 * 
	 * @param datas
	 * @param isEnd
	 */
	public final void setListData(List<B> datas, boolean isEnd) {
		// A null list is ignored; otherwise the rows are replaced and isEnd becomes isLastPage,
		// with no change to the state or the pull mode.
		if (datas != null) {
			mBeanList.clear();
			isLastPage = isEnd;
			mBeanList.addAll(datas);

			notifyDataSetChanged();
		}
	}

	/**
	 * 不进行请求
	 * 
	 * @param url
	 * @param param
	 */
	public final void setNotRequest(String url, RequestParams param) {
		// Stores the url and params for later pulls without starting a request.
		mCurrentState = STATE_NORMAL;
		this.mUrl = url;
		if (param != null) {
			this.mParams = param;
		} else {
			this.mParams = new RequestParams();
		}

		if (!this.mParams.has("pageSize")) {
			this.mParams.put("pageSize", PAGE_SIZE);
		}
	}

	/**
	 * 设置请求参数并刷新列表
	 * 
	 * @param param
	 */
	public final void setRequestParam(RequestParams param) {
		reset();
		notifyDataSetChanged();
		mCurrentState = STATE_NORMAL;
		this.mParams = param;
		// param must not be null, since has() is called on it.
		if (!param.has("pageSize")) {
			this.mParams.put("pageSize", PAGE_SIZE);
		}
		changeRequestStatus(STATE_UP_REFRESH);
	}

	/**
	 * 设置Url请求<br>
	 * 此时会把当前列表重置
	 * 
	 * @param url
	 *            请求链接
	 */
	public final void setUrl(String url) {
		reset();
		notifyDataSetChanged();
		mCurrentState = STATE_NORMAL;
		this.mUrl = url;
		// STATE_LOADING marks the list as first-loading and shows the refresh indicator.
		changeRequestStatus(STATE_LOADING);
	}

	/**
	 * 设置链接和参数
	 * 
	 * @param url
	 * @param param
	 */
	public void setUrlAndParam(String url, RequestParams param) {
		reset();
		notifyDataSetChanged();
		mCurrentState = STATE_NORMAL;
		this.mUrl = url;
		this.mParams = param;

		// param must not be null, since has() is called on it.
		if (!param.has("pageSize")) {
			this.mParams.put("pageSize", PAGE_SIZE);
		}
		changeRequestStatus(STATE_UP_REFRESH);
	}
}
