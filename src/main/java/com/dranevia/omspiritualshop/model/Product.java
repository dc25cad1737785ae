package com.dranevia.omspiritualshop.model;

/** A product as listed: price_discount above 0 is the offer price; status "OUT_OF_STOCK" when none is left. */
public class Product {
    public long id;
    public String name;
    public String image;
    public double price;
    public double price_discount;
    public String status;
    public String description;
}
