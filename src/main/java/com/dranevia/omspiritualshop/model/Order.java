package com.dranevia.omspiritualshop.model;

import java.util.List;

/** A placed order: id, date, amount, the courier tracking page and its lines. */
public class Order {
    public String oId;
    public String oDate;
    public String oAmt;
    public String oTrackerUrl;
    public List<Cart> oProducts;
}
