package com.cm.androidforunity;

public final class R {
	private R() {}
	
	public static final class id{

		public static final int webview = 0x7f0801b6;
		
		private id(){}
	}
	
	public static final class layout{

		public final static int act_webview = 0x7f0b001c;
		
		private layout(){}		
		
	}
	
}
