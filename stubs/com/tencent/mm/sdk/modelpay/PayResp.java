// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp): the answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	/** getType() of a pay answer. */
	public static final int TYPE = 5;

	public String prepayId;
	public String returnKey;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
