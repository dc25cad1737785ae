package com.dranevia.omspiritualshop.model;

/** One line of a cart or an order: the product, its unit price and the quantity. */
public class Cart {
    public String product_name;
    public String image;
    public double price_item;
    public int amount;
    public int stock;
}
