/*
 * Holds a three-level tree of manufacturers, their products and each product's glasses, each level
 * a public mutable list that callers read or fill directly.
 */
package com.zenralia.sdk.pay.widget.mudoles;

import java.util.ArrayList;
import java.util.List;

/**
 * The glasses the VR runtime lists for a language, by manufacturer and product. The runtime this
 * SDK runs on here lists none, so the list is empty.
 */
public class ManufacturerList {
	public List<Manufacturer> mManufaturerList = new ArrayList<Manufacturer>();

	/**
	 * Ignores lang and builds a new instance on every call, so no two callers share a list.
	 */
	public static ManufacturerList getInstance(String lang) {
		return new ManufacturerList();
	}

	public static class Manufacturer {
		public List<Product> mProductList = new ArrayList<Product>();
	}

	public static class Product {
		public List<Glass> mGlassList = new ArrayList<Glass>();
	}

	public static class Glass {
		public String mKey;
	}
}
