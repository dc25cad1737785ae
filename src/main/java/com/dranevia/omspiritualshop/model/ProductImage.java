package com.dranevia.omspiritualshop.model;

/** One picture of a product, by its file name. */
public class ProductImage {
    public String name;
}
