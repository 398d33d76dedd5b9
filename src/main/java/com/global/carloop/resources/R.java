package com.global.carloop.resources;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f06003c;
	}


}
