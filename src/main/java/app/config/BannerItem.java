package app.config;

public class BannerItem {

	public String type; // 活动类型，例如 mypage_banner
	public Object imageUrl; // 图片地址
	public String page; // 点击打开的应用内页面（类名）
	public String url;// H5地址
}
