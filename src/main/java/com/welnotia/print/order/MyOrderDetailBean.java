/*
 * Holds one order's details as parsed from the order-detail response. The detail activity reads it
 * field by field to fill its views and to choose its button actions. Amounts, coordinates and
 * distance are stored as doubles in the fields that end in F.
 */
package com.welnotia.print.order;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.process.SetTypeServicePriceBean;

import java.util.List;

public class MyOrderDetailBean extends BaseBean {
    public int state;//订单状态：0待取件，1已完成（已取件），2关闭订单
    public int payState;//支付状态：0未支付，1已支付
    public String createTime;//下单时间
    public String store;//打印机名称，待取件和已取件才显示
    public int storeId;
    public String addressDigest;//打印机详细地址，待取件和已取件才显示
    public String phone;//打印机联系电话
    /**
     * fileId, fileType and thumb are passed together to open the document preview and to draw its
     * thumbnail.
     */
    public int fileId;
    public int fileType;
    public String thumb;
    public String fileName;
    public int paperSize;
    public int color;
    public int sidedType;//单双面：1为双面
    public String pointRange;
    public int copies;
    public String serviceName;
    /**
     * Supplies the priced service rows. serviceName is only the text appended to the file
     * description.
     */
    public List<SetTypeServicePriceBean> service;//服务项
    public int pages;//页数
    public double singlePriceF;
    public double doublePriceF;
    public String orderId;
    public String payTime;//支付时间
    public double actualF;//实际支付金额，在下单时为预计支付金额
    public double printCostF;//打印费用，两位小数
    public double serviceCostF;//服务费用，两位小数
    public double latF;
    public double lngF;
    public String pickupTime;//取件时间，已取件才显示
    public String pickUpCode;//取件码
    public int printedCopies;//已打印份数
    public int printedNumber;//打印次数
    public String refundTime;//退款时间
    public String refundTitle;//退款标题
    public String deadline;//失效时间，待取件才显示
    public int canContinue;//是否可以继续打印，待取件才显示
    public double distanceF;//距离，待取件和已完成（已取件）才显示
    public double orderDiscount;//下单优惠
    public double refundAmount;//退款金额
    public boolean isFirstOrder;//是否是第一笔订单
}
