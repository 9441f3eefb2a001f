/*
 * An order that crosses to another component in a Parcel. The seven constructor values are fixed.
 * qkOrderNo and payType are not constructor arguments but still travel in the parcel.
 * writeToParcel and CREATOR must write and read the same fields in the same order.
 */
package com.zalvitec.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order, sent to GooglePlayActivity as the orderInfo extra. skuType is "inapp" or
 * "subs"; qkOrderNo is the SDK's order number, empty until the SDK has one.
 */
public class QGOrderInfo implements Parcelable {
    private final String productOrderId;
    private final String goodsId;
    private final double amount;
    private final String orderSubject;
    private final String suggestCurrency;
    private final String extrasParams;
    private final String skuType;
    private String qkOrderNo = "";
    /**
     * This stays zero until changeType is called.
     */
    private int payType;

    public QGOrderInfo(String productOrderId, String goodsId, double amount, String orderSubject,
                       String suggestCurrency, String extrasParams, String skuType) {
        this.productOrderId = productOrderId;
        this.goodsId = goodsId;
        this.amount = amount;
        this.orderSubject = orderSubject;
        this.suggestCurrency = suggestCurrency;
        this.extrasParams = extrasParams;
        this.skuType = skuType;
    }

    public String getProductOrderId() { return productOrderId; }
    public String getGoodsId() { return goodsId; }
    public double getAmount() { return amount; }
    public String getOrderSubject() { return orderSubject; }
    public String getSuggestCurrency() { return suggestCurrency; }
    public String getExtrasParams() { return extrasParams; }
    public String getSkuType() { return skuType; }
    public String getQkOrderNo() { return qkOrderNo; }

    /** The payment channel's type; 30 is Google Play. */
    public void changeType(int payType) {
        this.payType = payType;
    }

    public String getPayType() {
        // Returns a labelled string, not the number: type 30 gives "payType:30".
        return "payType:" + payType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here is the parcel format. createFromParcel reads in exactly this order,
        // so adding or moving a field means changing both places.
        out.writeString(productOrderId);
        out.writeString(goodsId);
        out.writeDouble(amount);
        out.writeString(orderSubject);
        out.writeString(suggestCurrency);
        out.writeString(extrasParams);
        out.writeString(skuType);
        out.writeString(qkOrderNo);
        out.writeInt(payType);
    }

    public static final Creator<QGOrderInfo> CREATOR = new Creator<QGOrderInfo>() {
        @Override
        public QGOrderInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these seven reads match the first seven
            // writes. qkOrderNo and payType are set after the constructor because it does not take
            // them.
            QGOrderInfo info = new QGOrderInfo(in.readString(), in.readString(), in.readDouble(), in.readString(),
                    in.readString(), in.readString(), in.readString());
            info.qkOrderNo = in.readString();
            info.payType = in.readInt();
            return info;
        }

        @Override
        public QGOrderInfo[] newArray(int size) {
            return new QGOrderInfo[size];
        }
    };
}
