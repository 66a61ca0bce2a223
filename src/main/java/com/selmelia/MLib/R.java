package com.selmelia.MLib;

public final class R {
	private R() {}
	
	public static final class id{
        public static final int notification_layout_image = 0x7f08010f;
        public static final int notification_layout_text = 0x7f080110;
        public static final int notification_layout_title = 0x7f080111;
		
		private id(){}
	}
	
	public static final class layout{
        public final static int notifylayout = 0x7f0b0083;
		
		private layout(){}		
		
	}
	
	public static final class mipmap{
		public static final int notify_icon = 0x7f0d0004;
		
		private mipmap(){}
	}
	
	public static final class string{
		public static final int app_name = 0x7f0f0036;
		
		private string(){}
	}
}
